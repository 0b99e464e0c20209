/*
 * Callbacks through which Pair reports messages received and sent, dialogues initiated and
 * finished, and protocol errors.
 */
package com.telvalia.lib.net;

import com.telvalia.lib.net.dialogue.Dialogue;
import com.telvalia.lib.net.message.MessageMax;

public interface PairListener {
    public void messageReceived(MessageMax message);
    
    public void messageSent(MessageMax message);

    public void dialogueInitiated(Dialogue dialogue);
    
    public void dialogueReceived(Dialogue dialogue);
    
    public void dialogueFinished(Dialogue dialogue);
    
    /**
     * Also called with an event holding a null message when a waited dialogue times out.
     */
    public void error(ProtocoleEvent event);
}
