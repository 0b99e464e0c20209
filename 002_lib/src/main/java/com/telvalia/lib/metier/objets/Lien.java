package com.telvalia.lib.metier.objets;

/**
 * Lien d'un contact avec un numero
 *
 */
public class Lien extends Numero {
	/**
	 * Lien correspondant au numéro passé
	 * @param id
	 */
	public Lien (int id) {
		super(id);
	}
		

	/**
	 * Lien Contact/Numero (objet)
	 * @param id
	 * @param c
	 * @param tl
	 * @param valeur
	 * @param comm
	 */
	public Lien(int id, Contact c, TypeLien tl, String valeur, String comm) {
		super(id, c, tl, valeur, comm);
	}

	/**
	 * Lien à partir de l'objet parent
	 * @param parent objet parent
	 * @param typeLien type de la coordonnée
	 * @param valeur coordonnée
	 * @param comm commentaire associé
	 */
	public Lien (ObjetBaseId parent, TypeLien typeLien, String valeur, String comm) {
		super(parent, typeLien, valeur, comm);
	}
	
	/**
	 * Clone du numéro
	 * @param num 
	 */
	public Lien (Numero num) {
		super(num.getParent(), num.getType(), num.getValeur(), num.getCommentaire());
	}
	
	public Contact getContact ()  {
		return (Contact) getParent();
	}
	public void setContact (Contact contact)   {
		setParent(contact);
	}
	
	
	@Override
	public String toString() {
		// Assumes the parent is a Contact; another parent type throws ClassCastException and a
		// null parent throws NullPointerException.
		return ((Contact)getParent()).getNom() +" "+ super.toString();
	}
	
	/**
	 * Compare les objet numéro
	 * @return egalité
	 */
	@Override
	public boolean equals (Object o){
		if (o == this) {
			return true;
		}
		// Only another Lien can be equal, so a plain Numero with the same data is not equal to a
		// Lien.
		if (! (o instanceof Lien)) {
			return false;
		}
		return super.equals(o);
	}
}
