/*
 * Describes, in ordinal order, the ten columns of the frontaux table: header label, pixel width
 * and tooltip. ElxConfig loops from 0 to getColumnCount() and uses getFor(i) to set each column's
 * renderer and preferred width.
 */
package com.telvalia.elixir.ui.sections.config;

import com.telvalia.elixir.ui.graphic.Graphic;

public enum FrontColonne {
	NOM       ("Nom",            180, "Nom du frontal"),
	ADRESSE   ("Adresse IP",     120, "Adresse IP ou nom de domaine"),
	TCP       ("Tcp",             30, "Tcp ou Udp"),
	PORT      ("Port",            50, "N° de port IP"),
	PROTO     ("Protocole",       90, "Protocole d'envoi des alarmes"),
	TRANS     ("N° Tra",          48, "N° de transmetteur"),
	CODE      ("Code Info",       80, "Code information envoyé"),
	TEXTE     ("Texte",           80, "Texte envoyé (que pour le protocole \"Texte\")"),
	CLE       ("Clé Chiffr.",    130, "Clé de chiffrement"),
	NUMFRT    ("N° frontal",      70, "N° de frontal destinataire");

	// Données propres
	// ===============
	private static final FrontColonne[] copyValues = values();

	private final String libelle;
	private final int width;
	private final String hint;

	private FrontColonne(String lib, int wid, String h) {
		libelle = lib;
		// Scaled once through Graphic.size, when the enum is initialised.
		width = Graphic.size(wid);
		hint = h;
	}

	public String getLib() {
		return libelle;
	}

	/**
	 * Retourne une taille en pixels.
	 */
	public int getWidth() {
		return width;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * Fournit une colonne via son indice.
	 */
	public static FrontColonne getFor(int col) {
		return copyValues[col];
	}

	/**
	 * Nombre total de colonnes.
	 */
	public static int getColumnCount() {
		return copyValues.length;
	}

} // Fin de FrontColonne
