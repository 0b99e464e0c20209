/*
 * Base for dialogues that keep every message they receive and send in one ordered list.
 * newMesssage appends an incoming message, stamps the time and calls the subclass hook reception.
 * That hook reads getLast and replies through envoyer, repondre, acquitLast or acquitFinish, each
 * of which also appends to the list. The dialogue id is the last message's "id" parameter once the
 * list is non-empty, otherwise an id taken once from the protocol.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;
import com.telvalia.lib.exception.io.ExceptionConnexionRefusee;
import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.message.MessageMax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDialogue implements Dialogue {

    /**
     * Shared history read by get, getLast, getSize and getId.
     */
    private final List<MessageMax> pile = new ArrayList<>(3);
    /**
     * Set only by updateTimestamp, which newMesssage calls on receipt; sends do not move it.
     */
    private long stamp;
    private Protocole protocole;
    private boolean finished = false;
    /**
     * Protocol id cached on first use, read only while no message is stored.
     */
    private Object id = null;

    public AbstractDialogue(Protocole proto) {
        protocole = proto;
    }

    @Override
    public void newMesssage(MessageMax m) throws IOException {
        // Appending before reception lets the subclass find the new message through getLast.
        pile.add(m);
        updateTimestamp();
        reception();
    }

    @Override
    public void setProtocole(Protocole proto) {
        protocole = proto;
    }

    @Override
    public Protocole getProtocole() {
        return protocole;
    }

    public void setFinished(boolean b) {
        finished = b;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public long lastAction() {
        return stamp;
    }

    @Override
    public int getSize() {
        return pile.size();
    }

    @Override
    public MessageMax get(int index) {
        return pile.get(index);
    }

    @Override
    public MessageMax getLast() {
        return pile.size() > 0 ? pile.get(pile.size() - 1) : null;
    }


    protected abstract void reception() throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole, ExceptionDialogue;

    protected void envoyer(MessageMax m) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {
        // getId runs before the add, so the message carries the id of the current last message, or
        // the protocol id on a first send.
        m.putParametre("id", getId());
        pile.add(m);
        protocole.sendMessage(m);
    }

    protected void repondre(MessageMax m, MessageMax answer) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {
        // Stores m, not answer, in the history.
        pile.add(m);
        protocole.answerMessage(m, answer);
    }

    protected void acquitLast(MessageMax m) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {
        // Stores the acknowledgement the protocol builds from m, making it the new last message.
        pile.add(protocole.ackMessage(m));
    }

    protected void acquitFinish(MessageMax m) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {
        acquitLast(m);
        setFinished(true);
    }

    public void updateTimestamp() {
        stamp = System.currentTimeMillis();
    }

    @Override
    public Object getId() {
        // Once messages exist, the cached id is bypassed and whatever the last message holds under
        // "id" is returned.
        if (pile.size() > 0) {
            return getLast().getParametre("id");
        }
        if (id == null) {
            id = protocole.getNextId();
        }
        return id;
    }

}
