/*
 * Runs request/acknowledge dialogues between two Pair objects joined by an in-memory protocol:
 * sending on one end puts the message in the other end's queue, whose thread hands it to the
 * listeners. Each end maps dialogue names to providers, the caller's side to outgoing classes and
 * the peer's side to incoming ones. The test checks an acknowledged command, a request answered
 * with data, and a command the peer has no dialogue for, which times out.
 */
package com.telvalia.lib.net;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.net.dialogue.ClassDialogueProvider;
import com.telvalia.lib.net.dialogue.Dialogue;
import com.telvalia.lib.net.dialogue.DialogueProvider;
import com.telvalia.lib.net.dialogue.ExceptionDialogue;
import com.telvalia.lib.net.dialogue.SendCommand;
import com.telvalia.lib.net.dialogue.SendRequete;
import com.telvalia.lib.net.dialogue.SimpleAck;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;
import com.telvalia.lib.net.transport.IOFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Dialogues requête/acquit entre deux Pair, sur un protocole en mémoire que fournit l'appelant,
 * comme il le fait pour un transport réel.
 */
class DialogueTest {

    /** Protocole de l'appelant : messages remis à l'autre bout par une file, dialogues par leur nom. */
    static class ProtocoleMemoire implements Protocole {
        /**
         * Messages sent by the other end wait here until run takes them.
         */
        final BlockingQueue<MessageMax> entree = new LinkedBlockingQueue<>();
        final List<ProtocoleListener> listeners = new ArrayList<>();
        final Map<String, DialogueProvider> dialogues = new HashMap<>();
        /**
         * Shared by both ends so message ids never repeat between them.
         */
        final AtomicInteger ids;
        /**
         * Must be set on both ends before any message is sent.
         */
        ProtocoleMemoire autre;

        ProtocoleMemoire(AtomicInteger ids) { this.ids = ids; }

        /**
         * Loops until the thread is interrupted, passing each queued message to every listener as
         * a received event stamped with the current time.
         */
        @Override public void run() {
            try {
                while (true) {
                    MessageMax m = entree.take();
                    for (ProtocoleListener l : listeners) l.newMessage(new ProtocoleEvent(this, m, System.currentTimeMillis()));
                }
            } catch (InterruptedException e) { }
        }
        /**
         * Listeners on this end hear of the message before it is queued on the other end.
         */
        @Override public void sendMessage(MessageMax m) {
            for (ProtocoleListener l : listeners) l.messageSent(new ProtocoleEvent(this, m, System.currentTimeMillis()));
            autre.entree.add(m);
        }
        /**
         * Copies the id parameter of the acknowledged message and is sent like any other message.
         */
        @Override public MessageMax ackMessage(MessageMax m) {
            MessageMax ack = new MessageMax(TypeMessage.ACQUITTEMENT);
            ack.putParametre("id", m.getParametre("id"));
            sendMessage(ack);
            return ack;
        }
        @Override public void answerMessage(MessageMax question, MessageMax reponse) {
            reponse.putParametre("id", question.getParametre("id"));
            sendMessage(reponse);
        }
        @Override public Object getNextId() { return ids.incrementAndGet(); }
        /**
         * Expects the name to be registered, unlike getDialogueIn, which returns null for an
         * unknown name so the peer can leave a message unanswered.
         */
        @Override public Dialogue getDialogueOut(String nom) throws InstantiationException { return dialogues.get(nom).getDialogue(this); }
        @Override public Dialogue getDialogueIn(String nom) throws InstantiationException {
            DialogueProvider p = dialogues.get(nom);
            return p == null ? null : p.getDialogue(this);
        }
        @Override public void addProtocoleListener(ProtocoleListener p) { listeners.add(p); }
        @Override public void removeProtocoleListener(ProtocoleListener p) { listeners.remove(p); }
        /**
         * Transport methods have nothing to do in memory.
         */
        @Override public void setFactory(IOFactory f) { }
        @Override public MessageMax getMessage() { return null; }
        @Override public void setClient(boolean b) { }
        @Override public void connect() { }
        @Override public void disconnect() { }
        @Override public IOFactory getIOFactory() { return null; }
    }

    static class Ecoute implements PairListener {
        /**
         * A thread-safe list, because events can be recorded from threads other than the test's.
         */
        final List<String> vu = new CopyOnWriteArrayList<>();
        @Override public void messageReceived(MessageMax m) { vu.add("reçu " + m.getType()); }
        @Override public void messageSent(MessageMax m) { vu.add("envoyé " + m.getType()); }
        @Override public void dialogueInitiated(Dialogue d) { vu.add("début"); }
        @Override public void dialogueReceived(Dialogue d) { }
        @Override public void dialogueFinished(Dialogue d) { vu.add("fin"); }
        @Override public void error(ProtocoleEvent e) { vu.add("erreur"); }
    }

    @Test
    void commandeAcquitteeRequeteRepondueEtDelaiDepasse() throws Exception {
        Ressources.setLogger(Logger.getLogger("test.dialogue"));
        AtomicInteger ids = new AtomicInteger();
        ProtocoleMemoire a = new ProtocoleMemoire(ids), b = new ProtocoleMemoire(ids);
        a.autre = b;
        b.autre = a;
        a.dialogues.put("ping", new ClassDialogueProvider(SendCommand.class, "ping"));
        a.dialogues.put("heure", new ClassDialogueProvider(SendRequete.class, "heure"));
        // perdu is registered only on A; B has no incoming dialogue for it, so nothing answers.
        a.dialogues.put("perdu", new ClassDialogueProvider(SendCommand.class, "perdu"));
        b.dialogues.put("ping", new ClassDialogueProvider(SimpleAck.class));
        b.dialogues.put("heure", new ClassDialogueProvider(Repondeur.class));
        Pair pa = new Pair(), pb = new Pair();
        pa.setProtocole(a);
        pb.setProtocole(b);
        Ecoute ecoute = new Ecoute();
        pa.addListener(ecoute);
        pa.start("A");
        pb.start("B");

        assertNull(pa.startDialogue("ping", new Donnees("d")), "acquit simple, sans données");
        // Only A carries the listener, so this is A's view of the ping.
        assertEquals(List.of("début", "envoyé COMMANDE", "reçu ACQUITTEMENT", "fin"), ecoute.vu);

        // The answer comes from Repondeur on B, whose data holds heure set to 12:00.
        Donnees rep = pa.startDialogue("heure", new Donnees("d"));
        assertEquals("12:00", rep.getChamp("heure"));

        long debut = System.currentTimeMillis();
        ExceptionDialogue ex = assertThrows(ExceptionDialogue.class, () -> pa.startDialogue("perdu", new Donnees("d")),
                "commande sans dialogue chez le pair : pas de réponse");
        // The call must block at least 9 seconds before giving up.
        assertTrue(System.currentTimeMillis() - debut >= 9_000);
        assertEquals("Dialogue interrompu", ex.getMessage());
        assertTrue(ecoute.vu.contains("erreur"));
    }

    /** Dialogue entrant qui répond à une requête par des données. */
    public static class Repondeur extends com.telvalia.lib.net.dialogue.AbstractDialogue {
        public Repondeur(Protocole p) { super(p); }
        /**
         * Nothing to send first: this dialogue only answers.
         */
        @Override public void start(Donnees d) { }
        /**
         * Answers the last received message with an acknowledgement carrying the data, then marks
         * the dialogue finished.
         */
        @Override protected void reception() throws java.io.IOException {
            MessageMax reponse = new MessageMax(TypeMessage.ACQUITTEMENT);
            Donnees d = new Donnees("d");
            d.setChamp("heure", "12:00");
            reponse.setData(d);
            repondre(getLast(), reponse);
            setFinished(true);
        }
        /**
         * No result is kept on the answering side.
         */
        @Override public Donnees getResult() { return null; }
    }
}
