/*
 * Inbound dialogue that hands each received alarm message to a HandlerAlarme and then calls
 * acquitFinish with it. start does nothing and getResult returns null, because the exchange is
 * driven only by received messages.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.dialogue.AbstractDialogue;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;

import java.io.IOException;
import java.util.logging.Level;

public class DialogueReceptionAlarme extends AbstractDialogue {

    private final HandlerAlarme handler;

    public DialogueReceptionAlarme(Protocole protocole, HandlerAlarme handler) {
        super(protocole);
        this.handler = handler;
    }

    @Override
    public void start(Donnees d) {
    }

    @Override
    public Donnees getResult() {
        return null;
    }

    @Override
    protected void reception() throws IOException {
        MessageMax m = getLast();
        try {
            handler.nouvelleAlarme(m);
        } catch (Exception e) {
            Ressources.getLogger().log(Level.SEVERE, "Exception en traitement alarme", e);
            setFinished(true);
            throw new ExceptionProtocole("Exception en traitement d'alarme");
        }
        acquitFinish(m);
    }
}
