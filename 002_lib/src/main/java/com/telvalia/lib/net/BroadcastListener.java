/*
 * Receives the reply text that BroadcastClient keeps after the question and its '@' marker.
 */
package com.telvalia.lib.net;

public interface BroadcastListener {
    public void broadcastAnswer(String reponse);
}
