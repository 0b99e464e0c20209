package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*

CREATE TABLE `FERIE` (
  `idFer` int(10) NOT NULL AUTO_INCREMENT,
  `nom` varchar(40) NOT NULL,
  PRIMARY KEY (`idFer`)
) ENGINE=InnoDB DEFAULT CHARSET=latin1;

CREATE TABLE `FERJOUR` (
  `idJou` int(10) NOT NULL AUTO_INCREMENT,
  `jour` timestamp NOT NULL,
  `fFer` int(10) NOT NULL,
  PRIMARY KEY (`idJou`)
) ENGINE=InnoDB DEFAULT CHARSET=latin1;

 */

/** Planning des jours fériés */
public class Ferie extends ObjetBaseId {

    /**
     * Upper bound on the number of days kept in a planning.
     */
    public static final int MAX_JOURS = 30;
    /** Titre du planning */
    private String nom;
    /** Jours de ce planning */
    private List<FerieJour> jours;

    public Ferie() {
        nom = "";
        jours = new ArrayList<>();
    }

    public Ferie( int id ) {
        this();
        setId( id );
    }


    public String getNom() {
        return nom;
    }

    /**
     * Setting the current name again is accepted whatever its length. Any other name shorter than
     * 3 characters is rejected, and null throws NullPointerException.
     */
    public void setNom( String n ) throws ExceptionValeurInvalide {
        if ( nom.equals( n ) ) {
            return;
        }
        if ( n.length() < 3 ) {
            throw new ExceptionValeurInvalide( ExceptionValeurInvalide.Type.TROP_COURT, "Au moins 3 caractères pour le titre des jours fériés" );
        }
        nom = n;
    }

    public List<FerieJour> getJours() {
        return jours;
    }

    /**
     * Keeps the caller's list rather than a copy and cuts it down to MAX_JOURS entries, so the
     * caller's list is truncated too. For example, 35 entries become 30.
     */
    public void setJours( List<FerieJour> fj ) {
        if ( jours.equals( fj ) ) {
            return;
        }
        jours = fj;

        if ( jours.size() > MAX_JOURS ) {
            jours.subList( MAX_JOURS, jours.size() ).clear();
        }
    }

    @Override public boolean isValid() {
        return !isEmpty();
    }

    @Override public boolean isEmpty() {
        return nom.isEmpty();
    }

    @Override public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }
        if ( !( o instanceof Ferie ) ) {
            return false;
        }
        Ferie p = (Ferie)o;
        return p.getId() == getId() && p.nom.equals( nom );
    }

    @Override public String toString() {
        return nom;
    }

    /**
     * Compares calendar days in the default time zone, ignoring the time of day.
     */
    public boolean isDateFeriee( Date date ) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" );
        String dt = sdf.format( date );

        for ( FerieJour fj : jours ) {
            if ( sdf.format( fj.getDate() ).equals( dt ) ) {
                return true;
            }
        }

        return false;
    }

}
