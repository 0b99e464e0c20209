/*
 * Runs a discovery round trip on the loopback address, with the test itself playing the server.
 */
package com.telvalia.lib.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Découverte UDP : la question part vers l'adresse réglée (telvalia.broadcast.adresse = 127.0.0.1
 * pour les tests), la réponse "question@..." revient au client.
 */
class DecouverteTest {

    @Test
    void questionEtReponse() throws Exception {
        assertEquals("127.0.0.1", BroadcastSender.ADRESSE);
        // The test binds the client's port on loopback so the sender's question reaches it; the 5
        // s timeout makes receive fail instead of hanging.
        try (DatagramSocket serveur = new DatagramSocket(BroadcastClient.PORT, InetAddress.getLoopbackAddress())) {
            serveur.setSoTimeout(5_000);
            BroadcastSender sender = new BroadcastSender(BroadcastClient.QUESTION_SERVEUR);
            sender.setDelay(100);
            // The client listens on the sender's own socket, which is where replies to the
            // question come back.
            BroadcastClient client = new BroadcastClient(sender.getSocket(), BroadcastClient.QUESTION_SERVEUR);
            BlockingQueue<String> reponses = new LinkedBlockingQueue<>();
            client.addListener(reponses::add);
            new Thread(client).start();
            new Thread(sender).start();

            DatagramPacket p = new DatagramPacket(new byte[100], 100);
            serveur.receive(p);
            assertEquals("AtlantServeur?", new String(p.getData(), 0, p.getLength()));
            // The first reply does not start with the question, so only the address after '@' in
            // the second reaches the listener.
            for (String rep : new String[] {"Autre@10", "AtlantServeur@127.0.0.1:3306"}) {
                byte[] b = rep.getBytes();
                serveur.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
            }
            assertEquals("127.0.0.1:3306", reponses.poll(5, TimeUnit.SECONDS), "seule la réponse à la question passe");
            sender.stop();
            client.stop();
            // After both are stopped, nothing more arrives within 200 ms.
            assertNull(reponses.poll(200, TimeUnit.MILLISECONDS));
        }
    }
}
