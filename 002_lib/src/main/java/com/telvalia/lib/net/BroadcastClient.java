/*
 * Listens on a datagram socket for replies to a discovery question and hands each matching reply
 * to the registered listeners. A reply counts only if its text starts with the question followed
 * by '@', and listeners get the text after that marker. The loop runs on whichever thread calls
 * run() until stop() closes the socket or a receive fails, and in either case the socket is
 * closed.
 */
package com.telvalia.lib.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class BroadcastClient implements Runnable {
    public static final String QUESTION_SERVEUR = "AtlantServeur";
    public static final int PORT = 1907;
    /**
     * Receive buffer size in bytes; a longer datagram is cut to this length.
     */
    public static final int MAX_SIZE = 100;

    private final String question;

    private final List<BroadcastListener> listeners = new ArrayList<BroadcastListener>(1);

    private DatagramSocket sock;
    private boolean run = true;

    public BroadcastClient(DatagramSocket socket, String question) {
        this.question = question;
        sock=socket;
    }

    public void addListener(BroadcastListener bl) {
        listeners.add(bl);
    }
    
    public void removeListener(BroadcastListener bl) {
        listeners.remove(bl);
    }

    public synchronized void stop() {
        this.run = false;
        if (sock != null)
            sock.close();
        sock = null;
    }

    @Override
    public void run() {
        try {
            DatagramPacket dat = new DatagramPacket(new byte[MAX_SIZE], MAX_SIZE);
            String rep;
            while (run) {
                // This call blocks, so stop() from another thread ends the loop by closing the
                // socket, which makes the receive throw.
                sock.receive(dat);
                rep = new String(dat.getData(), 0, dat.getLength());
                // With question "AtlantServeur", the reply "AtlantServeur@abc" passes "abc" to
                // each listener.
                if ( rep.startsWith(question+'@')) {
                    for (BroadcastListener bl : listeners)
                        bl.broadcastAnswer(rep.substring(question.length()+1));
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs however the loop ends, so run is cleared and the socket closed.
            stop();
        }
    }
}
