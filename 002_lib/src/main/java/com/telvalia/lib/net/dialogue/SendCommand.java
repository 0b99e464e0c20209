/*
 * Sends one COMMANDE message holding the command name and the given data through envoyer. It then
 * expects a single acknowledgement: reception, run when a reply comes through newMesssage, keeps
 * that reply's data as the result and finishes.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;

import java.io.IOException;

public class SendCommand extends AbstractDialogue {

    private Donnees reponse;
    private String commande;

    public SendCommand(Protocole p, Object command) {
        super(p);
        // A null command throws NullPointerException here; the one-argument constructor leaves
        // commande null, so the "commande" parameter is put as null.
        commande = command.toString();
    }

    public SendCommand(Protocole p) {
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
        MessageMax m = getLast();
        // A reply of any other type throws and leaves the dialogue unfinished with no result.
        if (m.getType() != TypeMessage.ACQUITTEMENT) {
            throw new ExceptionDialogue("Trame pas ACK !");
        }
        reponse = m.getData();
        setFinished(true);
    }

    @Override
    public Donnees getResult() {
        return reponse;
    }

}
