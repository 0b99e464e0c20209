package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LString;

/**
 * Classe de spécialisation de types d'informations.
 *
 */
public class TypeInfo extends ObjetBaseId {

	/** le libellé complet du type d'information. */
	private String libelle = "";
	/** le libellé abrégé du type d'information. */
	private String abbrev = ""; 

	/**
	 * Constructeur sans paramètre.
	 */
	public TypeInfo() {
		super();
	}

	/**
	 * Constructeur pour un traitement de type d'information.
	 * @param id l'id du traitement.
	 */
	public TypeInfo(int id) {
		this();
		setId(id);
	}
	/**
	 * Fixe le libellé (tronqué à 40 caractères).
	 * @param lib le libellé à définir
	 * @throws ExceptionValeurInvalide l'exception si libelle vide ou blanc
	 */
	public void setLibelle(String lib) throws ExceptionValeurInvalide {
		// Only empty or blank labels are rejected, despite the message about 3 characters; longer
		// ones are cut to 40.
		if (LString.isEmptyTrim(lib)) {
			throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT, "Au moins 3 caractères");
		}
		this.libelle = LString.truncate(lib, 40);
	}
	
	/**
	 * fixe l'abrégé du type d'information.
	 * @param abb le libelle à définir
	 */
	public void setAbbrev(String abb) {
		// The abbreviation is not checked and is cut to 20 characters.
		this.abbrev = LString.truncate(abb, 20);
	}
	/**
	 * Vérifie que l'enregistrement est valide.
	 */
	@Override
	public boolean isValid() {
		return !isEmpty();
	}

	/**
	 * Vérifie que l'enregistrement est vide.
	 */
	@Override
	public boolean isEmpty() {
		return libelle.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof TypeInfo)) {
			return false;
		}
		TypeInfo t = (TypeInfo)o;
		// Equality needs both the same id and the same label.
		return (t.getId() == this.getId() && t.libelle.equals(this.libelle));
	}

	@Override
	public String toString() {
		return libelle;
	}

	/**
	 * Obtient le libellé du type d'information.
	 * @return le libellé.
	 */
	public String getLibelle() {
		return libelle;
	}
	
	/**
	 * Obtient le libellé abrégé du type d'information.
	 * @return le libelle abrégé.
	 */
	public String getAbbrev() {
		return abbrev;
	}
	 
} // TypeInfo
