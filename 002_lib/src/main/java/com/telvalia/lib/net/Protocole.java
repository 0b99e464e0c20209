/*
 * Contract for a message protocol that runs as a Runnable, gets its transport from an IOFactory,
 * connects and disconnects, sends, acknowledges and answers messages, and creates named dialogues.
 * Pair uses it by registering as a ProtocoleListener and running it on a thread. It calls
 * getDialogueOut to start an exchange and getDialogueIn for an incoming command. Listeners are
 * told of new messages, sent messages, connection changes and errors.
 */
package com.telvalia.lib.net;

import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;
import com.telvalia.lib.exception.io.ExceptionConnexionRefusee;
import com.telvalia.lib.net.dialogue.Dialogue;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.transport.IOFactory;

import java.io.IOException;

public interface Protocole extends Runnable {
    public static final String CLE_ALARME = "alarme";

    public void setFactory(IOFactory f)
            throws ExceptionAdresseInconnue, ExceptionConnexionRefusee,
            ExceptionConnexion, IOException;

    public MessageMax ackMessage(MessageMax m) throws ExceptionAdresseInconnue,
            ExceptionConnexionRefusee, ExceptionConnexion, IOException,
            ExceptionProtocole;

    public MessageMax getMessage() throws ExceptionConnexion,
	    ExceptionAdresseInconnue, ExceptionConnexionRefusee, IOException,
	    ExceptionProtocole;

    public Object getNextId();
    
    public void sendMessage(MessageMax m) throws ExceptionConnexion,
	    ExceptionAdresseInconnue, ExceptionConnexionRefusee, IOException,
	    ExceptionProtocole;

    public void answerMessage(MessageMax question, MessageMax reponse)
	    throws ExceptionAdresseInconnue, ExceptionConnexionRefusee,
	    ExceptionConnexion, IOException, ExceptionProtocole;

    public void setClient(boolean b) throws ExceptionProtocole;

    public void connect() throws ExceptionAdresseInconnue,
	    ExceptionConnexionRefusee, ExceptionConnexion, IOException,
	    ExceptionProtocole;

    public void disconnect() throws IOException, ExceptionProtocole;

    public void addProtocoleListener(ProtocoleListener p);

    public void removeProtocoleListener(ProtocoleListener p);

    public IOFactory getIOFactory();
    
    /**
     * Pair calls this with a dialogue name when starting an exchange and keys the result by the
     * dialogue's getId().
     */
    public Dialogue getDialogueOut(String nom) throws InstantiationException;

    /**
     * Pair passes the "commande" parameter of an incoming COMMANDE message; a null result makes
     * Pair log the message and drop it.
     */
    public Dialogue getDialogueIn(String nom) throws InstantiationException;
}
