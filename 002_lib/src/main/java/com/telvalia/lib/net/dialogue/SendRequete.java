/*
 * Sends a COMMANDE message with the command name and data, like SendCommand. It accepts the first
 * reply of any type, keeping its data as the result and marking the dialogue finished.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;

import java.io.IOException;

public class SendRequete extends AbstractDialogue {

    private Donnees reponse;
    private String commande;

    public SendRequete(Protocole p, Object command) {
        super(p);
        commande = command.toString();
    }

    public SendRequete(Protocole p) {
        super(p);
    }

    @Override
    public void start(Donnees donnees) throws IOException {
        MessageMax m = new MessageMax();
        m.setType(TypeMessage.COMMANDE);
        m.putParametre("commande", commande);
        m.setData(donnees);
        envoyer(m);
    }

    @Override
    protected void reception() throws ExceptionDialogue {
        // Unlike SendCommand, the reply type is not checked.
        MessageMax m = getLast();

        reponse = m.getData();
        setFinished(true);
    }

    @Override
    public Donnees getResult() {
        return reponse;
    }

}
