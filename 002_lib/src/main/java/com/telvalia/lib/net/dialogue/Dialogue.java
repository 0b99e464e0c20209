package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;
import com.telvalia.lib.exception.io.ExceptionConnexionRefusee;
import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;

import java.io.IOException;

/**
 * Représente une conversation atomique entre 2 utilisateurs.
 * Le dialogue déclenche des actions sur le protocole qui lui génère des messages.
 * Quand le dialogue est terminé, le résultat de la conversation peut être récupéré.
 */
public interface Dialogue {


    /**
     * Called for each incoming message belonging to this conversation.
     */
    public void newMesssage(MessageMax m) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole, ExceptionDialogue;

    public void setProtocole(Protocole proto);
    public Protocole getProtocole();


    /**
     * Opens the conversation, usually by sending the first message.
     */
    public void start(Donnees p) throws ExceptionAdresseInconnue, ExceptionConnexionRefusee, ExceptionConnexion, IOException, ExceptionProtocole;


    /**
     * La conversation est terminée.
     */
    public boolean isFinished();

    /**
     * Date de la dernière action du dialogue.
     */
    public long lastAction();


    /**
     * Retourne les données résultant du dialogue.
     */
    public Donnees getResult() throws ExceptionDialogue;

    /**
     * On peut naviguer dans l'ensemble des messages du dialogue.
     *
     * @return 0 ou plus
     */
    public int getSize();

    /**
     * Index 0 is the first message. Out of range is not checked here.
     */
    public MessageMax get(int index);

    /**
     * Returns null when no message exists yet.
     */
    public MessageMax getLast();

    /**
     * Retourne l'identifiant unique du dialogue. Peut être généré automatiquement par le protocole.
     */
    public Object getId();

}
