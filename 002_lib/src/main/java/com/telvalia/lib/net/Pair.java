/*
 * Routes protocol messages to dialogues keyed by message id. On an incoming message, newMessage
 * tells the listeners, finds the dialogue for its "id", or opens an inbound one for a COMMANDE
 * message. It passes the message on, and once the dialogue finishes it drops the dialogue and
 * wakes any caller waiting on it. startDialogue opens an outbound dialogue, registers it under its
 * id, starts it, and may block until it finishes. setProtocole must be called before start,
 * newMessage or startDialogue.
 */
package com.telvalia.lib.net;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;
import com.telvalia.lib.exception.io.ExceptionConnexionRefusee;
import com.telvalia.lib.net.dialogue.Dialogue;
import com.telvalia.lib.net.dialogue.ExceptionDialogue;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Pair implements ProtocoleListener {

	private Protocole protocole;
	/**
	 * Active dialogues by id; a TreeMap with natural ordering needs ids that are mutually
	 * Comparable.
	 */
	private final Map<Object, Dialogue> dialogues = Collections.synchronizedMap(new TreeMap<Object, Dialogue>());
	/**
	 * One monitor object per id that a caller in startDialogue is waiting on; wakeUp removes the
	 * entry after notifying.
	 */
	private final Map<Object, Object> locks = Collections.synchronizedMap(new TreeMap<Object,Object>());
	private final List<PairListener> listeners = new ArrayList<PairListener>(1);
	private Thread thread;

	public void setProtocole(Protocole p) {
		protocole = p;
		protocole.addProtocoleListener(this);
	}

	public Protocole getProtocole() {
		return protocole;
	}

	public void start(String nomThread) {
		// Runs the protocol on a new thread with the given name; needs setProtocole first.
		thread = new Thread(protocole, nomThread);
		thread.start();
	}

	public void newMessage(ProtocoleEvent e) {

		Dialogue d;
		MessageMax m = e.getMessage();
		if ( m == null )
			return;

		// Listeners see every non-null message, even ones that are then rejected below.
		for (PairListener l : listeners){
			l.messageReceived(m);
		}
		Object id = m.getParametre("id");
		d = dialogues.get(id);

		try {
			// For an unknown id, only a COMMANDE message opens a new inbound dialogue, chosen by
			// its "commande" parameter; any other type is logged and dropped.
			if (d == null) {
				TypeMessage type = m.getType();
				if (type == TypeMessage.COMMANDE) {
					Object cmd = m.getParametre("commande");
					if ( cmd == null )
						throw new Exception("Pair.newMessage(): champ CLE_COMMANDE absent");
					d = protocole.getDialogueIn(cmd.toString());
					if ( d == null )
						throw new Exception("Pair.newMessage(): dialogue non trouvé");
					dialogues.put(id, d);
				} else {
					throw new Exception(String.format("Pair.newMessage(): message inconnu (%s)", type.name()));
				}
			}
			d.newMesssage(m);
		} catch (Exception err) {
			// A failure is only logged; the finished check below still runs on whatever dialogue
			// was found.
			Ressources.log(err);
		}

		// Removing the finished dialogue means a later message with the same id needs a new
		// COMMANDE to be handled.
		if (d != null && d.isFinished()) {
			wakeUp(id);
			dialogues.remove(id);
		}
	}

	private void wakeUp(Object id) {
		Object o =  locks.get(id);
		if ( o != null ){
			synchronized (o) {
				// notifyAll is called while holding the monitor, as Object.wait/notify requires,
				// and releases the thread blocked in startDialogue.
				o.notifyAll();
				locks.remove(id);
			}
		}
	}

	public void connected(ProtocoleEvent e) {

	}

	public void disconnected(ProtocoleEvent e){

	}

	public void error(ProtocoleEvent e) {
		for ( PairListener l : listeners )
			l.error(e);
	}

	public void asyncMessage(String nomDiag, Donnees parametres)
	throws ExceptionAdresseInconnue, ExceptionConnexionRefusee,	InstantiationException, ExceptionConnexion, ExceptionDialogue, IOException, ExceptionProtocole {
		startDialogue(nomDiag, parametres, false);
	}

	public Donnees startDialogue(String nomDiag, Donnees parametres)
	throws InstantiationException, ExceptionDialogue, ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {
		return startDialogue(nomDiag, parametres, true);
	}

	/**
	 * With wait false this returns null right after start; the dialogue stays registered so
	 * replies still reach it.
	 */
	protected Donnees startDialogue(String nomDiag, Donnees parametres, boolean wait) throws InstantiationException, ExceptionDialogue, ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole {

		Dialogue dialogue = protocole.getDialogueOut(nomDiag);
		for ( PairListener l : listeners )
			l.dialogueInitiated(dialogue);
		Object id = dialogue.getId();

			// Registered before start, so a reply that arrives during start() is routed to this
			// dialogue.
			dialogues.put(id, dialogue);
			dialogue.start(parametres);
			if (! wait ){
				return null;
			}
			Object lock = new Object();
			locks.put(id, lock);
			// At most ten waits of up to 1000 ms each, about ten seconds in all, ending early once
			// the dialogue is finished.
			for ( int i= 0; i < 10 && ! dialogue.isFinished(); i++ ){
				// state is re-checked under the lock so a wake-up cannot be missed
				synchronized (lock) {
					if ( ! dialogue.isFinished() ){
						try {
							lock.wait(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// On timeout, listeners get an error event with a null message, then ExceptionDialogue
			// is thrown.
			if ( ! dialogue.isFinished() ){
				ProtocoleEvent e = new ProtocoleEvent(protocole, null, System.currentTimeMillis());
				for ( PairListener l : listeners )
					l.error(e);
				throw new ExceptionDialogue("Dialogue interrompu");
			}
			for ( PairListener l : listeners )
				l.dialogueFinished(dialogue);
			return dialogue.getResult();
	}

	public void addListener(PairListener p){
		listeners.add(p);
	}

	@Override
	public void messageSent(ProtocoleEvent e) {
		for (PairListener l : listeners){
			l.messageSent(e.getMessage());
		}
		
	}
}
