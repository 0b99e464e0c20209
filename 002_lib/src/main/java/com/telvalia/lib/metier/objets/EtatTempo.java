package com.telvalia.lib.metier.objets;

import java.util.Date;

/**
 * Une temporisation de clé et son moment de référence
 *
 */
public class EtatTempo {

    public String valeur;
    public Date date;
    public boolean first;

    public EtatTempo( String v ) {
        this( v, new Date() );
    }

    public EtatTempo( String v, Date d ) {
        valeur = v;
        // A null date becomes the epoch, so date is never null.
        date = d == null ? new Date( 0 ) : d;
    }

}
