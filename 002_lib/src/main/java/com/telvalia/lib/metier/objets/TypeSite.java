package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LString;

/**
 * Représente un métier de type de site.
 *
 */
public class TypeSite extends ObjetBaseId {

	/** le libellé du type d'affectation ou sites. */
	private String libelle = "";

	/**
	 * Constructeur par défaut.
	 */
	public TypeSite() {
		super();
	}
	
	/**
	 * Constructeur avec id.
	 * @param id l'id du type à traiter.
	 */
	public TypeSite(int id) {
		this();
		setId(id);
	}

	/**
	 * Obtient le libellé du type.
	 * @return le libellé.
	 */
	public String getLibelle() {
		return libelle;
	}

	/**
	 * fixe le libellé du type.
	 * @param lib le libellé à définir.
	 * @throws ExceptionValeurInvalide l'exception si libelle moins de 3 caractères.
	 */
	public void setLibelle(String lib) throws ExceptionValeurInvalide {
		// Re-setting the same label is accepted without the length check; a null argument fails
		// here.
		if (libelle.equals(lib)) {
			return;
		}
		if (lib.length() < 3) {
			throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT, "Au moins 3 caractères");
		}
		// At least 3 characters are required, then the label is cut to 40.
		this.libelle = LString.truncate(lib, 40);
	}

	/**
	 * Vérifie si l'enregistrement du type est valide.
	 */
	@Override
	public boolean isValid() {
		return !isEmpty();
	}

	/**
	 * Vérifie si l'enregistrement est vide.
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
		if (!(o instanceof TypeSite)) {
			return false;
		}
		TypeSite t = (TypeSite)o;
		// Equal only when both id and label match.
		return t.getId() == this.getId() && t.libelle.equals(libelle);
	}

	@Override
	public String toString() {
		return libelle;
	}
	 
} // TypeSite
