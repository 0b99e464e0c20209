/*
 * Holds a park identified by the inherited id and a name. The name starts empty, and the setter
 * refuses names shorter than two characters. Emptiness and validity both depend only on that name.
 * Equality compares id and name, and the text form is the bare name.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;

public class Parc extends ObjetBaseId {
	
	/* dimensions ------------------------------------------------------- */
	
	private String nom;
	
	/* constructeurs ---------------------------------------------------- */
	
	public Parc() {
		// Starting with "" rather than null lets isEmpty and equals run before any name is set. It
		// also bypasses the two-character minimum of setNom.
		nom = "";
	}
	
	public Parc(int id) {
		// Delegating first initialises nom before the id is applied.
		this();
		setId(id);
	}
	
	/* accesseurs ------------------------------------------------------- */

	/**
	 * Nom du parc.
	 */
	public String getNom() {
		return nom;
	}
	
	public void setNom(String n) throws ExceptionValeurInvalide {
		// A null name throws a NullPointerException here. "A" is rejected with TROP_COURT, while
		// "AB" is stored.
		if (n.length() < 2)
			throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT);
		nom = n;
	}

	/* méthodes --------------------------------------------------------- */

	@Override
	public boolean isValid() {
		// Valid exactly when not empty, so any name that passed setNom makes the park valid.
		return !isEmpty();
	}
	
	@Override
	public boolean isEmpty() {
		return nom.isEmpty();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;				// identité ;-)
		if (!(o instanceof Parc)) return false;	// correct classe ?
		Parc t = (Parc)o;
		return t.getId() == getId()
			&& t.nom.equals(nom);
	}

	@Override
	public String toString() {
		return nom;
	}
	
}
