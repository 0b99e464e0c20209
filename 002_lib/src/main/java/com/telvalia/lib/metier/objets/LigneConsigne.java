/*
 * Holds one instruction line: a name, a free text, an action to take, a display mode and a scope,
 * plus a target that is either a TypeContact or a single Numero. The three nested enums each map a
 * single stored character to a constant through getFor, fall back to a default on null, empty or
 * unknown input, and supply display data (an HTML label, a tint colour, or an icon and a name).
 * subtituteFields rewrites the text in place, while equals compares ids only, so a line keeps its
 * identity after substitution.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.Icone;

import java.awt.Color;

/**
 * class uniquement de données<br/>
 * Représente une ligne de consigne en base.
 */
public class LigneConsigne extends ObjetBaseId {

	public static final int MAX_TEXT = 4000;

	// RQ: la partie code est sensible à la casse

	public enum ModeAffichage {
		/**
		 * Labels carry Swing HTML markup, so a renderer shows them coloured and bold; toString
		 * returns that label, so PERMANENT shows as plain text.
		 */
		PERMANENT('P', "PERMANENT"), EN_SERVICE('E', "<html><font color=#600000><b>En marche"), HORS_SERVICE('H', "<html><font color=#006000><b>A l'arrêt");
		public final String libelle;
		public final char code;
		private ModeAffichage(char code, String libelle) {
			this.code = code;
			this.libelle = libelle;
		}
		/**
		 * Matches only the first character, case-sensitively: "E" or "Ex" give EN_SERVICE, while
		 * "e" falls back to PERMANENT, as do null and empty.
		 */
		public static ModeAffichage getFor(String code) {
			if (code == null || code.length() < 1) {
				return PERMANENT;
			}
			for (ModeAffichage mode : ModeAffichage.values()) {
				if (mode.code == code.charAt(0)) {
					return mode;
				}
			}
			return PERMANENT;
		}
		public Info.Nature getNature() {
			// PERMANENT has no nature; EN_SERVICE maps to MARCHE and HORS_SERVICE to ARRET.
			if (this == PERMANENT) return null;
			return this == EN_SERVICE ? Info.Nature.MARCHE : Info.Nature.ARRET; 
		}
		@Override
		public String toString() {
			return libelle;
		}
	}

	public enum Generique {
		UNIQUE('n'), SITE('S'), MODELE('M'), GLOBAL('G');
		public final char code;
		private Generique(char code) {
			this.code = code;
		}
		/**
		 * Uses the same first-character lookup as ModeAffichage; the lowercase 'n' of UNIQUE only
		 * matches a lowercase code, and null, empty or unknown codes give UNIQUE.
		 */
		public static Generique getFor(String code) {
			if (code == null || code.length() < 1) {
				return UNIQUE;
			}
			for (Generique gene : Generique.values()) {
				if (gene.code == code.charAt(0)) {
					return gene;
				}
			}
			return UNIQUE;
		}
		public Color getColor() {
			// Alpha is 20 out of 255 for SITE and MODELE and 30 for GLOBAL, while UNIQUE is fully
			// transparent; a new Color is built on each call.
			switch (this) {
				case SITE: return new Color(0, 0, 255, 20);
				case MODELE: return new Color(255, 255, 0, 20);
				case GLOBAL: return new Color(255, 0, 0, 30);
				default: return new Color(0, 0, 0, 0);
			}
		}
	}

	public enum Action {
		/**
		 * CONTACT reuses the contre-appel icon, and RIEN has a null icon, so code that draws icone
		 * must allow for null.
		 */
		CONTRE_APPEL('a', Icone.ACTION_CONTRE_APPEL, "Contre-appel"),
		CONTACT('c', Icone.ACTION_CONTRE_APPEL, "Contact"),
		RAPPORT('r', Icone.ACTION_RAPPORT, "Rapport"),
		INTERVENTION('i', Icone.ACTION_INTERVENTION, "Intervention"),
		SURVEILLANCE('s', Icone.ACTION_SURVEILLANCE, "Surveillance"),
		AUTRE('-', Icone.ACTION_AUTRE, "Autre"),
		RIEN('.', null, "Aucune action"),
		ARRET('x', Icone.ACTION_ARRET, "Fin de traitement");
		public final char code;
		public final Icone icone;
		private final String nom;
		private Action(char code, Icone icone, String libelle) {
			this.code = code;
			this.icone = icone;
			this.nom = libelle;
		}
		/**
		 * Null, empty or unknown codes default to AUTRE, not to RIEN.
		 */
		public static Action getFor(String code) {
			if (code == null || code.length() < 1) {
				return AUTRE;
			}
			for (Action act : Action.values()) {
				if (act.code == code.charAt(0)) {
					return act;
				}
			}
			return AUTRE;
		}
		@Override
		public String toString() {
			return nom;
		}
	}

	/**
	 * Only one target is kept: setLien clears typeContact and setTypeContact clears lien, so after
	 * either setter at most one of the two is non-null.
	 */
	private TypeContact typeContact; // Exclusif avec lien
	private Numero lien;
	
	private Generique generique;
	private String nom;
	private String texte;
	private Action action;
	private ModeAffichage mode;

	/**
	 * Defaults are an empty name and text, the CONTRE_APPEL action, the PERMANENT display and the
	 * UNIQUE scope; no target is set.
	 */
	public LigneConsigne() {
		this.nom = "";
		this.texte = "";
		this.action = Action.CONTRE_APPEL;
		this.mode = ModeAffichage.PERMANENT;
		this.generique = Generique.UNIQUE;
	}

	/**
	 * Copies the field references from the source, except generique, which is reset to UNIQUE; the
	 * id is not copied.
	 */
	public LigneConsigne(LigneConsigne cons) {
		this.nom = cons.getNom();
		this.texte = cons.getTexte();
		this.action = cons.getAction();
		this.mode = cons.getModeAffichage();
		this.typeContact = cons.getTypeContact();
		this.lien = cons.getLien();
		this.generique = Generique.UNIQUE;
	}

	public void subtituteFields(final Transmetteur trans, final Alarme alAppel, final Utilisateur opConnect) {
		// Replaces texte with the result of Texte.substituteFields, using the transmitter, the
		// calling alarm and the connected user; the template text is overwritten, so call this on
		// a copy to keep the original.
		texte = Texte.substituteFields(texte, trans, alAppel, opConnect, true);
	}

	/**
	 * identité simple sur l'id.<br/>
	 * On ignore ainsi la substitution de <tel> dans le texte par exemple.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LigneConsigne)) return false;
		LigneConsigne cons = (LigneConsigne)obj;
		return this.getId() == cons.getId();
	}

	/**
	 * RQ: retourne null si lien est de type TypeContact (pas de lien unique).
	 */
	public Numero getLien() {
		return lien;
	}

	public void setLien(Numero contact) {
		this.lien = contact;
		typeContact = null;
	}
	public TypeContact getTypeContact() {
		return typeContact;
	}

	public void setTypeContact(TypeContact typeContact) {
		this.typeContact = typeContact;
		lien = null;
	}
	
	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getTexte() {
		return texte;
	}

	public void setTexte(String texte) {
		this.texte = texte;
	}

	public Generique getGenerique() {
		return generique;
	}

	public void setGenerique(Generique generique) {
		this.generique = generique;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public ModeAffichage getModeAffichage() {
		return mode;
	}

	public void setModeAffichage(ModeAffichage mode) {
		this.mode = mode;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
