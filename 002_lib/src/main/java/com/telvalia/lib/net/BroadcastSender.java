/*
 * Sends a discovery question again and again: the question text plus '?', as a datagram to ADRESSE
 * on BroadcastClient.PORT, with a pause of delay milliseconds between sends. getSocket() creates
 * the socket on first use. stop() closes that socket and clears run, and stop() is also called
 * when a send or wait fails. The loop checks run only after each pause.
 */
package com.telvalia.lib.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class BroadcastSender implements Runnable {
    public static final long DEFAULT_DELAY = 1000;
    /**
     * Destination of the question: the broadcast address, unless the system property
     * telvalia.broadcast.adresse names another (a server on this machine, for instance).
     */
    public static final String ADRESSE = System.getProperty("telvalia.broadcast.adresse", "255.255.255.255");
    private final String question;

    private boolean run = true;
    private DatagramSocket sock;
    /**
     * Pause between sends in milliseconds; a new value set with setDelay applies from the next
     * wait.
     */
    private long delay = DEFAULT_DELAY;

    public BroadcastSender(String question) {
        this.question = question;
    }

    public void setDelay(long d) {
        this.delay = d;
    }

    public void stop() {
        synchronized (this) {
            this.run = false;
            if (sock != null)
                sock.close();
            sock = null;
        }
    }

    public DatagramSocket getSocket() {
        // If the socket cannot be created, the error is printed and null is returned; run() then
        // fails on send and stops.
        if (sock == null) {
            try {
                sock = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return sock;
    }

    public void run() {
        try {
            while (run) {
                getSocket();
                String q = question + '?';
                sock.send(new DatagramPacket(q.getBytes(), q.length(), InetAddress.getByName(ADRESSE), BroadcastClient.PORT));
                synchronized (this) {
                    // wait releases this monitor, so stop() can take it while the sender is
                    // paused; after the pause the loop sees run false and ends.
                    wait(delay);
                }
            }
        } catch (Exception e) {
        } finally {
            stop();
        }
    }
}
