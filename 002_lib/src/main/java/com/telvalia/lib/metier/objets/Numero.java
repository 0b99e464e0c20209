/*
 * Represents a contact value of some TypeLien (phone, mobile, mail or another) with a comment,
 * attached to a parent object that @JsonIgnore leaves out of JSON. isValid requires a parent,
 * isEmpty checks for an empty value and comment, and equals compares id, type, value and comment
 * but not the parent.
 */
package com.telvalia.lib.metier.objets;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class Numero extends ObjetBaseId {

	@JsonIgnore
	private ObjetBaseId parent;
	private TypeLien type;
	private String valeur;
	private String commentaire;

	public Numero(int id) {
		super(id);
		parent = null;
		type = TypeLien.TELEPHONE;
		valeur = "";
		commentaire = "";
	}

	/**
	 * Sets no id or parent explicitly, and keeps a null value or comment as given, unlike the
	 * setters.
	 */
	public Numero(TypeLien type, String valeur, String comm) {
		this.type = type;
		this.valeur = valeur;
		this.commentaire = comm;
	}

	public Numero(int id, ObjetBaseId parent, TypeLien type, String valeur, String comm) { // Le plus complet
		super(id);
		this.type = type;
		this.valeur = valeur;
		this.commentaire = comm;
		this.parent = parent;
	}

	public Numero(ObjetBaseId parent, TypeLien type, String valeur, String comm) {
		this(type, valeur, comm);
		this.parent = parent;
	}

	/**
	 * When numFromContact is true the type is null.
	 */
	public Numero(ObjetBaseId parent, boolean numFromContact) {
		// Starts from the id -1 defaults, then clears the type for a number taken from a contact.
		this(-1);
		if (numFromContact) {
			type = null;
		}
		this.parent = parent;
	}

	/**
	 * Copies the parent reference, so the clone shares the same parent object.
	 */
	public Numero(Numero num) { // Clone
		this(num.getId(), num.getParent(), num.getType(), num.getValeur(), num.getCommentaire());
	}

	public ObjetBaseId getParent() {
		return parent;
	}

	public void setParent(ObjetBaseId par) {
		this.parent = par;
	}

	public TypeLien getType() {
		return type;
	}

	public void setType(TypeLien type) {
		this.type = type;
	}

	public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur == null ? "" : valeur;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire == null ? "" : commentaire;
	}

	@Override
	public String toString() {
		// Phone, mobile and null types print as "(valeur) commentaire", mail as "<valeur>
		// commentaire", and other types as "(TYPE: valeur) commentaire".
		if (type == null) return String.format("(%s) %s", valeur, commentaire);
		switch (type) {
			case TELEPHONE: case PORTABLE:
				return String.format("(%s) %s", valeur, commentaire);
			case MAIL:
				return String.format("<%s> %s", valeur, commentaire);
			default:
				return String.format("(%s: %s) %s", type, valeur, commentaire);
		}
	}

	// Egalité sur l'id, le type, la valeur et le commentaire
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof Numero)) return false;
		Numero n = (Numero)o;
		// The type, value and comment may be null on either side; the (type, value, comment)
		// constructors accept null.
		return n.getId() == this.getId() && Objects.equals(n.getType(), this.getType())
				&& Objects.equals(n.getValeur(), this.getValeur())
				&& Objects.equals(n.getCommentaire(), this.getCommentaire());
	}

	@Override
	public boolean isValid() {
		return parent != null;
	}

	@Override
	public boolean isEmpty() {
		// This check relies on non-null fields; the setters and the id constructor always store
		// non-null strings.
		return valeur.isEmpty() && commentaire.isEmpty();
	}

}
