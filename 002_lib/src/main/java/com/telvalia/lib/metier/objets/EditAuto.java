/*
 * Holds an automatic edition with a title, an edition text and its EditData, and is identified by
 * its id alone.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.metier.bdd.editAuto.EditData;

/** Une édition automatique d'Alarme, Contact ou opérateur */
public class EditAuto extends ObjetBaseId {

    private String titre;
    private String edition;
    private EditData data;

    /**
     * titre stays null until setTitre is called, and isEmpty dereferences it, so a title must be
     * set before isEmpty is used.
     */
    public EditAuto() {
    }

    public EditAuto( int idEdi ) {
        super( idEdi );
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre( String titre ) {
        this.titre = titre;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition( String edition ) {
        this.edition = edition;
    }

    public EditData getData() {
        return data;
    }

    public void setData( EditData data ) {
        this.data = data;
    }


    @Override public boolean isValid() {
        return true;
    }

    @Override public boolean isEmpty() {
        return titre.isEmpty();
    }

    @Override public boolean equals( Object o ) {
        // Equality uses only the id; titre, edition and data are ignored, and null gives false
        // through instanceof.
        if ( !( o instanceof EditAuto ) ) {
            return false;
        }

        EditAuto e = (EditAuto)o;
        return e.getId() == getId();
    }

    @Override public String toString() {
        return titre;
    }

}
