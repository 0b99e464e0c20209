/*
 * Holds the text of an instruction that arrives with an alarm, fills its placeholders from a
 * transmitter, an alarm and a user, and compares texts by their html2text rendering.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

/**
 * Texte de consigne remonté avec une alarme
 */
public class ConsigneTexte extends ObjetBaseId {

    private String texte;

    public ConsigneTexte() {
        texte = "";
    }

    public ConsigneTexte( int id ) {
        this();
        setId( id );
    }

    @Override public boolean isValid() {
        return true;
    }

    @Override public boolean isEmpty() {
        // The text goes through html2text before the scan, so content that this conversion drops
        // does not count.
        String raw = LString.html2text( texte );
        for ( char c : raw.toCharArray() ) {
            // Vide tant qu'aucun caractère n'est au-delà de l'espace
            if ( LUty.toByte( c ) > ' ' ) {
                return false;
            }
        }
        return true;
    }


    public String getTexte() {
        return texte;
    }

    public void setTexte( String txt ) {
        texte = txt;
    }


    public void subtituteFields( Transmetteur trans, Alarme ala, Utilisateur user ) {
        // Replaces texte in place, so a second call works on text that has already been
        // substituted.
        texte = Texte.substituteFields( texte, trans, ala, user, true );
    }


    @Override public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }

        if ( !( o instanceof ConsigneTexte ) ) {
            return false;
        }

        ConsigneTexte c = (ConsigneTexte)o;
        // Two texts are equal when their ids match and their html2text renderings match, even if
        // the raw markup differs.
        return c.getId() == getId() &&
            LString.html2text( c.texte ).equals( LString.html2text( texte ) );
    }

}
