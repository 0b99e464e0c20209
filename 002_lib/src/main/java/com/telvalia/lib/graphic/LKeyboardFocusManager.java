package com.telvalia.lib.graphic;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * Gestion des focus clavier (par l'utilisation du CONTROL + (droit ou gauche)
 *
 *
 */
public class LKeyboardFocusManager extends DefaultKeyboardFocusManager {
	/**
	 * Traitement du controle-clavier
	 */
	@Override
	public void processKeyEvent(Component c, KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown()) {
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				focusNextComponent(c);
				// Control+Right or Control+Left moves the focus; the event is consumed, so the
				// super call does not give it to the component.
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				focusPreviousComponent(c);
				e.consume();
			}
		}
		super.processKeyEvent(c, e);
	}
}
