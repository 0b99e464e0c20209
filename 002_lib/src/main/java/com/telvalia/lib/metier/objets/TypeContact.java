package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;

/**
 * représente un métier Type de contact.
 * 
 *
 */
public class TypeContact extends ObjetBaseId {

    private String libelle = ""; 

    /**
     * Constructeur par défaut.
     */
    public TypeContact() {
    	
    }

    /**
     * Constructeur pour traitement de type.
     * @param id l'id du type.
     */
    public TypeContact(int id) {
    	this();
        // The id is set after the default constructor, so the label stays empty and the object
        // counts as invalid until setLibelle.
        setId(id);
    }
    
    public TypeContact(int id, String string) throws ExceptionValeurInvalide {
		this(id);
		this.setLibelle(string);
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
        if (!(o instanceof TypeContact)) {
            return false;
        }
        TypeContact tc = (TypeContact)o;
        // Equal only when both id and label match.
        return tc.getId() == this.getId() && tc.libelle.equals(libelle);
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
     * @param string le libellé à définir
     * @throws ExceptionValeurInvalide l'exception si moins de 3 caractères.
     */
    public void setLibelle(String string) throws ExceptionValeurInvalide {
        // Setting the current value again is a no-op, even if it is shorter than 3 characters; a
        // null argument fails here.
        if (libelle.equals(string)) {
            return;
        }
        // Labels under 3 characters are rejected and the previous label is kept.
        if (string.length() < 3) {
            throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT);
        }
        libelle = string;
    }

	@Override
	public String toString() {
		return getLibelle();
	}
 
}
