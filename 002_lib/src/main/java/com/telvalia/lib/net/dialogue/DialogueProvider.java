/*
 * Factory that returns a dialogue bound to the given protocol.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.net.Protocole;

public interface DialogueProvider {
    public Dialogue getDialogue(Protocole p) throws InstantiationException;
}
