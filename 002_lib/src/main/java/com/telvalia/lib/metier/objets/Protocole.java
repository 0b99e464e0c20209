/*
 * Names a protocol and ties it to a message Format, which starts as DIVERS while the name starts
 * empty. The name setter demands at least three characters. getFormatCode derives the matching
 * FormatCode from the current format on each call. Validity and emptiness rest on the name alone.
 * Equality compares format and name, not the id.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;

public class Protocole extends ObjetBaseId {
	
	/* dimensions ------------------------------------------------------- */
	
	private Format format;
	private String nom;
	
	/* constructeurs ---------------------------------------------------- */
	
	public Protocole() {
		init();
	}
	
	public Protocole(final int id) {
		super(id);
		init();
	}
	
	private void init() {
		nom = "";
		// The protocol starts with a non-null format, so getFormatCode and equals work before
		// setFormat is called.
		format = Format.DIVERS;
	}
	
	/* accesseurs ------------------------------------------------------- */

	public Format getFormat() {
		return format;
	}
	
	public FormatCode getFormatCode() {
		// Looked up on every call, so a later setFormat changes the result without any cached
		// state to refresh.
		return FormatCode.get(format);
	}
	
	public void setFormat(final Format fmt) {
		format = fmt;
	}

	/**
	 * Nom du protocole
	 */
	public String getNom() {
		return nom;
	}
	
	public void setNom(String n) throws ExceptionValeurInvalide {
		// "AB" is rejected with TROP_COURT and "ABC" is stored. A null name throws a
		// NullPointerException at the length call.
		if (n.length() < 3)
			throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT);
		nom = n;
	}

	/* méthodes --------------------------------------------------------- */

	@Override
	public boolean isValid() {
		return !isEmpty();
	}
	
	@Override
	public boolean isEmpty() {
		return nom.isEmpty();
	}
	
	@Override
	public boolean equals(Object o) {
		// Unlike the id-based comparisons elsewhere, two protocols with different ids but the same
		// format and name are equal.
		if (!(o instanceof Protocole)) return false;	// correct classe ?
		Protocole p = (Protocole)o;
		return p.getFormat().equals(format)
			&& p.getNom().equals(nom);
	}

	@Override
	public String toString() {
		return nom;
	}
	
}
