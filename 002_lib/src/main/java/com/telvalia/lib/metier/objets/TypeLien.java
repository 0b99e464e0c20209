package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.Icone;

/**
 * Représente un métier Type de lien.
 */
public enum TypeLien  {

	/** Téléphone portable*/
	PORTABLE   ('P', "Portable" ),
	/** Téléphone fixe */
	TELEPHONE   ('T', "Téléphone" ),
	/** Adresse mail */
	MAIL ('M', "Mail" ),
	/** envoi de SMS */
	SMS    ('S', "S.M.S" ),
	;
	
	private final char code;
	private final String libelle;

	TypeLien(char code, String lib) {
		this.code = code;
		this.libelle = lib;
	}

	public char getCode() {
		return code; 
	}
	
	/**
	 * libelle de l'item
	 */
	@Override
	public String toString() {
		return libelle;
	}

	/**
	 * Obtient le type à partir de son code.
	 * @param code le code lu
	 * @return le type, PORTABLE par défaut.
	 */
	public static TypeLien getFor(String code) {
		// Null, empty or unknown codes all give PORTABLE, so reading from the database never
		// throws.
		if (code == null || code.isEmpty()) {
			return PORTABLE;   /// défaut pour éviter tout crash
		}
		char c = code.charAt(0);
		for (TypeLien t : TypeLien.values()) {
			if (t.code == c) {
				return t;
			}
		}
		return PORTABLE;    /// par défaut
	}
	
	/**
	 * Obtient l'icone affilié au type de lien.
	 * @return correspondant au type de lien.
	 */
	public Icone getIcone() {
		// Both phone types share the phone icon.
		switch(this) {
		case MAIL:
			return Icone.MAIL;
		case SMS:
			return Icone.SMS;
		default:
			return Icone.PHONE;
		}
	}

	/**
	 * Obtient la vocalisation.
	 * @return la vocalisation ou non.
	 */
	public boolean isVocal() {
		// Only phone-type links are voice links; MAIL and SMS are not.
		return (this == TypeLien.TELEPHONE || this == TypeLien.PORTABLE);
	}
	
}  // TypeLien
