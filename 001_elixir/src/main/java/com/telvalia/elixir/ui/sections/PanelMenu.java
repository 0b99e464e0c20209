package com.telvalia.elixir.ui.sections;

import javax.swing.JPanel;

/**
 * Base for the menu sections. Every hook is a no-op, so subclasses override only what they need.
 */
public abstract class PanelMenu extends JPanel {

	/**
	 * Enregistre les champs modifiés.
	 */
	public void saveFields() {
		// Redéfinir si besoin.
	}

	/**
	 * Restaure les champs.
	 */
	public void restoreFields() {
		// Redéfinir si besoin.
	}

	/**
	 * Evénement déclenché à l'activation de la section.
	 */
	public void eventActivation() {
		// Redéfinir si besoin.
	}

	/**
	 * Evénement déclenché à la désactivation de la section.
	 */
	public void eventDesactivation() {
		// Redéfinir si besoin.
	}
} // Fin de PanelMenu
