/*
 * Enumerates the four sections of the application menu, each with an icon, a display label
 * returned by toString and a tooltip hint. getPanel builds a section's panel on its first call and
 * caches it on the constant, so every later call returns that same instance.
 */
package com.telvalia.elixir.ui.sections;

import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.elixir.ui.sections.config.ElxConfig;
import com.telvalia.elixir.ui.sections.envoi.ElxEnvoi;
import com.telvalia.elixir.ui.sections.infos.ElxInfos;
import com.telvalia.elixir.ui.sections.recep.ElxRecep;

public enum MenuLig {
	ENVOI    (XIcon.SORTIE,     "Envoi",         "Envoi d'alarmes"),
	RECEP    (XIcon.ENTREE,     "Réception",     "Réception de trames"),
	CONFIG   (XIcon.CONFIG,     "Configuration", "Configuration d'Elixir"),
	INFOS    (XIcon.INFORMATION2, "Informations",  "Informations sur l'installation");

	// Données propres
	// ===============
	private final XIcon icone;
	private final String libelle;
	private final String hint;
	/**
	 * Enum constants are singletons, so this cache is shared across the whole application and is
	 * never reset.
	 */
	private PanelMenu panel;

	MenuLig(XIcon ico, String lib, String h) {
		icone = ico;
		libelle = lib;
		hint = h;
	}

	public XIcon getIcon() {
		return icone;
	}

	public String getHint() {
		return hint;
	}

	@Override
	public String toString() {
		return libelle;
	}

	public PanelMenu getPanel() {
		if (panel == null) {
			switch (this) {
			case ENVOI:    panel = new ElxEnvoi();  break;
			case RECEP:    panel = new ElxRecep();  break;
			case CONFIG:   panel = new ElxConfig(); break;
			case INFOS:    panel = new ElxInfos();  break;
			}
		}
		return panel;
	}

} // Fin de MenuLig
