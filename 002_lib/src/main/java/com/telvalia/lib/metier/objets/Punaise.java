/*
 * Describes a pin placed on a plan. It holds a label, a kind, an optional linked entity and a
 * point position. Each kind carries a letter code, a display label and an icon, and getFor maps a
 * string's first letter back to a kind, defaulting to DIVERS. New pins start with an empty name, a
 * position at (0,0) and kind DIVERS. Validity needs a name, and a pin is empty only with neither
 * name nor entity.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.Icone;

import java.awt.Point;
import java.util.Objects;

/**
 * Punaise pour les plans.
 *
 */
public class Punaise extends ObjetBaseId {
	
	/* dimensions ------------------------------------------------------- */

	public enum Type {
		/**
		 * Codes must stay unique because getFor returns the first kind in declaration order whose
		 * code matches.
		 */
		ALARME		('A', "Alarme",			Icone.PLAN_ALARME),
		OUVERTURE	('O', "Dét. Ouverture",	Icone.PLAN_OUVERTURE),
		/**
		 * The code is not the label's first letter. Passing "Caméra" to getFor yields CENTRALE
		 * through 'C', while "R" yields CAMERA.
		 */
		CAMERA		('R', "Caméra",			Icone.PLAN_CAMERA),
		CENTRALE	('C', "Centrale d'alarme",	Icone.PLAN_CENTRALE),
		MA_CLAVIER	('M', "M/A-Clavier",	Icone.PLAN_CLAVIER),
		SIRENE		('S', "Sirène",			Icone.PLAN_SIRENE),
		GYROPHARE	('G', "Gyrophare",		Icone.PLAN_GYROPHARE),
		DIVERS		('D', "Divers",			Icone.PLAN_DIVERS);
		
		public final char code;
		public final String libelle;
		public final Icone icone;
		
		Type(final char c, final String lib, final Icone icon) {
			code = c;
			libelle = lib;
			icone = icon;
		}
		
		public char getCode() {
			return code;
		}
		
		static public Type getFor(final String s) {
			if (s == null || s.length() < 1) return DIVERS;						// DIVERS si null ou vide
			// The match is case-sensitive, so "s" gives DIVERS while "S" gives SIRENE.
			for (final Type t : values()) if (t.code == s.charAt(0)) return t;	// boucle sur types
			return DIVERS;														// DIVERS si lettre pas trouvée.
		}
		
		@Override
		public String toString() {
			return libelle;
		}
	}
	
	private String nom;			// libellé
	private Type type;			// icone
	private TransEntite entite;	// null ou entite associée
	private Point position;		// position sur le plan
	
	/* constructeur ----------------------------------------------------- */
	
	public Punaise() {
		init();
	}
	
	public Punaise(final int id) {
		super(id);
		init();
	}
	
	void init() {
		setNom("");
		// new Point() is (0,0), so a pin is always given a position object even before it is
		// placed.
		setPosition(new Point());
		setType(Type.DIVERS);
	}
	
	/* accesseurs ------------------------------------------------------- */
	
	public String getNom() {
		return nom;
	}
	
	public void setNom(String n) {
		nom = n==null ? "" : n;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type t) {
		type = t;
	}

	public TransEntite getEntite() {
		return entite;
	}

	public void setEntite(TransEntite ent) {
		entite = ent;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point p) {
		position = p;
	}

	/* méthodes --------------------------------------------------------- */
	
	@Override
	/**
	 * Valide uniquement si dispose d'un nom.
	 */
	public boolean isValid() {
		return !nom.isEmpty();
	}

	@Override
	/**
	 * Punaise vide si pas de nom ni d'entité !
	 */
	public boolean isEmpty() {
		// A pin linked to an entity but without a name is not empty, yet isValid still reports it
		// invalid.
		return nom.isEmpty() && entite==null;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;				// the same ;-)
		if (!(o instanceof Punaise)) return false;
		final Punaise p = (Punaise)o;
		// The kind is not compared, so two pins that differ only in kind are equal. The entity
		// comparison accepts null on both sides.
		return getId() == p.getId()
			&& nom.equals(p.nom)
			&& position.equals(p.getPosition())
			&& Objects.equals(entite, p.entite);
	}
	
}
