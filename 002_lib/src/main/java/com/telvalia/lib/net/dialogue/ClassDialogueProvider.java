/*
 * Creates a dialogue of a fixed class by reflection, passing the protocol, plus the stored
 * parameter when one was given.
 */
package com.telvalia.lib.net.dialogue;

import com.telvalia.lib.net.Protocole;

import java.lang.reflect.InvocationTargetException;

public class ClassDialogueProvider implements DialogueProvider {

    private final Class<? extends Dialogue> classe;
    /**
     * When non-null, the class needs a public (Protocole, Object) constructor, as SendCommand and
     * SendRequete have; otherwise a public (Protocole) one.
     */
    private Object parametre;

    public ClassDialogueProvider(Class<? extends Dialogue> dialogueClass) {
        classe = dialogueClass;
    }

    public ClassDialogueProvider(Class<? extends Dialogue> dialogueClass, Object param) {
        classe = dialogueClass;
        parametre = param;
    }

    @Override
    public Dialogue getDialogue(Protocole p) throws InstantiationException {
        try {
            if (parametre != null) {
                return classe.getConstructor(Protocole.class, Object.class).newInstance(p, parametre);
            }
            return classe.getConstructor(Protocole.class).newInstance(p);

        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            throw new InstantiationException();
        }
    }
}
