/*
 * Passive dialogue: start sends nothing, and each received message is acknowledged through
 * acquitFinish, which also marks it finished; there is never a result.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.message.Donnees;

import java.io.IOException;

public class SimpleAck extends AbstractDialogue {

    public SimpleAck(Protocole p) {
        super(p);
    }

    @Override
    public void start(Donnees donnees) {

    }

    @Override
    protected void reception() throws IOException {
        acquitFinish(getLast());
    }

    @Override
    public Donnees getResult() {
        return null;
    }

}
