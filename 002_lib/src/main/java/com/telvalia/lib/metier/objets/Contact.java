/*
 * Holds a contact's name, password, comment, the numbers shown to the caller and the contact
 * types. The two lists are final and owned by the object: setters copy into them and getters
 * return them live, so a caller that modifies a returned list modifies the contact.
 */
package com.telvalia.lib.metier.objets;

import java.util.LinkedList;
import java.util.List;

/** Contact */
public class Contact extends ObjetBaseId {

    /** Nom du contact */
    private String nom;
    /** Mot de passe */
    private String motDePasse;
    /** Libellé complémentaire */
    private String commentaire;
    /** Liens affichés pour l'appelant */
    private final List<Numero> liens;
    /** Types de contact */
    private final List<TypeContact> types;

    /**
     * The default name "contact" makes a new contact valid and non-empty.
     */
    public Contact() {
        nom = "contact";
        motDePasse = "";
        commentaire = "";
        liens = new LinkedList<>();
        types = new LinkedList<>();
    }

    public Contact( int id ) {
        this();
        setId( id );
    }

    public void setLiens( List<Numero> l ) {
        // Contents are copied only when they differ; the passed list itself is never kept, so
        // later changes to it are not seen.
        if ( !l.equals( liens ) ) {
            liens.clear();
            liens.addAll( l );
        }
    }

    public void ajouterLien( Numero lien ) {
        liens.add( lien );
    }

    public List<Numero> getLiens() {
        return liens;
    }

    public void setTypes( List<TypeContact> t ) {
        types.clear();
        types.addAll( t );
    }

    public void ajouterType( TypeContact t ) {
        types.add( t );
    }

    public List<TypeContact> getTypes() {
        return types;
    }

    public String getMotDePasse() {
        return motDePasse;
    }

    public void setMotDePasse( String m ) {
        motDePasse = m;
    }

    public String getNom() {
        return nom;
    }

    public void setNom( String n ) {
        nom = n;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire( String com ) {
        // Null is stored as an empty string, so equals and isEmpty need no null check on this
        // field.
        commentaire = com == null ? "" : com;
    }

    @Override public String toString() {
        return nom;
    }

    @Override public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }

        if ( !( o instanceof Contact ) ) {
            return false;
        }

        Contact c = (Contact)o;
        // Types are part neither of equality nor of isEmpty, so two contacts that differ only in
        // their types are equal.
        return c.getId() == getId() &&
            c.liens.equals( liens ) &&
            c.nom.equals( nom ) &&
            c.motDePasse.equals( motDePasse ) &&
            c.commentaire.equals( commentaire );
    }

    @Override public boolean isValid() {
        return !nom.isEmpty();
    }

    @Override public boolean isEmpty() {
        return nom.isEmpty() &&
            motDePasse.isEmpty() &&
            liens.isEmpty() &&
            commentaire.isEmpty();
    }

}
