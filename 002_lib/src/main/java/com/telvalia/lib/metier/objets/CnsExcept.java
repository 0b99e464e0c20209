/*
 * Models an exception instruction tied to one user login, valid between a start and an end date,
 * and attached to an organisation, site, transmitter or info code through four foreign ids.
 * TypeCns says which of these ids the instruction targets; getFrId reads the matching id, and
 * setTypeAndId derives the type from the ids. isConsigneActive combines the active flag with the
 * time window. compareTo orders instructions by type, then by window length, then by id.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LString;

import java.util.Date;

/*

CREATE TABLE `CNSEXC` (
  `id_con` int(10) NOT NULL AUTO_INCREMENT COMMENT 'ID cnsExc',
  `login` varchar(40) NOT NULL COMMENT 'Login utilisateur',
  `active` char(1) NOT NULL COMMENT 'Consigne active',
  `justif` varchar(255) DEFAULT NULL COMMENT 'Justificatif',
  `debut` timestamp NOT NULL COMMENT 'Début de la consigne',
  `fin` timestamp NOT NULL COMMENT 'Fin de la consigne',
  `fOrg` int(10) NOT NULL DEFAULT '-1' COMMENT 'FK Organisme',
  `fSit` int(10) NOT NULL DEFAULT '-1' COMMENT 'FK Site',
  `fTra` int(10) NOT NULL DEFAULT '-1' COMMENT 'FK Transmetteur',
  `fCod` int(10) NOT NULL DEFAULT '-1' COMMENT 'FK code info',
  `type` char(1) DEFAULT NULL COMMENT 'Type d''entité O=organisme S=Site T=Trans C=Code I=Info',
  `texte` text COMMENT 'Texte de la consigne',
   PRIMARY KEY (`id_con`)
) ENGINE=InnoDB DEFAULT CHARSET=latin1

*/

/**
 * Consigne d'exception
 */
public class CnsExcept extends ObjetBaseId implements Comparable<CnsExcept> {

    /** Types de consigne existants */
    public enum TypeCns {
        /**
         * The one-letter code stored in the type column is the first letter of the constant name,
         * so SITE and SUIVI share 'S'; declaration order decides which one a lookup returns.
         */
        ORGANISME( "Organisme" ),
        SITE( "Site" ),
        TRANS( "Trans" ),
        CODE( "Code Info" ),
        SUIVI( "Suivi de réception" );

        private final String libelle;

        TypeCns( String lib ) {
            libelle = lib;
        }

        /**
         * Tests Code, Transmetteur, Site, then Organisme and returns the first match; any other
         * object, or null, gives null.
         */
        public static TypeCns getFor( ObjetBase o ) {

            if ( o instanceof Code ) {
                return CODE;
            }

            if ( o instanceof Transmetteur ) {
                return TRANS;
            }

            if ( o instanceof Site ) {
                return SITE;
            }

            if ( o instanceof Organisme ) {
                return ORGANISME;
            }

            return null;
        }

        /**
         * The most specific positive id wins: (5, 12, -1, -1) gives SITE, and (5, 12, 3, 8) gives
         * CODE; when every id is zero or negative the result is null.
         */
        public static TypeCns getFor( int orgId, int sitId, int traId, int codId ) {
            if ( codId > 0 ) {
                return CODE;
            }
            if ( traId > 0 ) {
                return TRANS;
            }
            if ( sitId > 0 ) {
                return SITE;
            }
            if ( orgId > 0 ) {
                return ORGANISME;
            }
            return null;
        }

        public char getCode() {
            return name().charAt( 0 );
        }

        public static TypeCns getFor( String cod ) {
            if ( cod == null || cod.length() < 1 ) {
                return null;
            }
            // Returns the first constant whose code letter matches the first character, so "S"
            // resolves to SITE, never SUIVI.
            for ( TypeCns t : values() ) {
                if ( t.getCode() == cod.charAt( 0 ) ) {
                    return t;
                }
            }
            return null;
        }

        @Override public String toString() {
            return libelle;
        }
    }

    private String login;
    private boolean active;
    private Date debut, fin;
    private String texte, justificatif;
    private int frOrganisme, frSite, frTrans, frTransCode;
    private TypeCns type;

    public CnsExcept() {
        initCnsExcept();
    }

    public CnsExcept( int id ) {
        super( id );
        initCnsExcept();
    }

    /**
     * A new instruction is active but starts and ends at the same instant, so isConsigneActive
     * returns false until the dates are set; the -1 ids match the table defaults.
     */
    private void initCnsExcept() {
        active = true;
        debut = new Date();
        fin = new Date();
        frOrganisme = frSite = frTrans = frTransCode = -1;
        type = TypeCns.SITE;
    }


    public String getLogin() {
        return login;
    }

    public void setLogin( String log ) {
        login = log;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive( boolean act ) {
        active = act;
    }

    public Date getDebut() {
        return debut;
    }

    public void setDebut( Date deb ) {
        debut = deb;
    }

    public Date getFin() {
        return fin;
    }

    public void setFin( Date fin ) {
        this.fin = fin;
    }

    public boolean isConsigneActive( Date date ) {
        if ( !isActive() ) {
            return false;
        }
        if ( date == null ) {
            date = new Date();
        }
        // Both bounds are strict: a date equal to debut or to fin lies outside the window.
        return debut.before( date ) && date.before( fin );
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte( String txt ) {
        // The length is limited through limite; justificatif uses 255, the size of the justif
        // column.
        texte = limite( txt, 4000 );
    }

    public String getJustificatif() {
        return justificatif == null ? "" : justificatif;
    }

    public void setJustificatif( String justif ) {
        justificatif = limite( justif, 255 );
    }

    public int getFrId() {
        // type must not be null here, because switching on null throws NullPointerException;
        // setTypeAndId stores null when no id is positive. SUIVI has no foreign id of its own and
        // falls through to -1.
        switch ( type ) {
            case ORGANISME:
                return frOrganisme;
            case SITE:
                return frSite;
            case TRANS:
                return frTrans;
            case CODE:
                return frTransCode;
        }
        return -1;
    }

    public void setFrId( int orgId, int sitId, int traId, int codId ) {
        frOrganisme = orgId;
        frSite = sitId;
        frTrans = traId;
        frTransCode = codId;
    }

    public int getFrOrganisme() {
        return frOrganisme;
    }

    public int getFrSite() {
        return frSite;
    }

    public int getFrTrans() {
        return frTrans;
    }

    public int getFrTransCode() {
        return frTransCode;
    }

    public TypeCns getType() {
        return type;
    }

    public void setType( TypeCns t ) {
        type = t;
    }


    public void setTypeAndId( int orgId, int sitId, int traId, int codId ) {
        setType( TypeCns.getFor( orgId, sitId, traId, codId ) );
        setFrId( orgId, sitId, traId, codId );
    }

    @Override public String toString() {
        // Renders as id-TYPE(foreignId): followed by at most 40 characters of the text after
        // html2text, e.g. 12-SITE(7): Appeler le gardien.
        return String.format( "%d-%s(%d): %.40s", getId(), type.name(), getFrId(), LString.html2text( getTexte() ) );
    }

    @Override public boolean isValid() {
        return false;
    }

    @Override public boolean isEmpty() {
        return texte.isEmpty();
    }

    @Override public boolean equals( Object o ) {
        return this == o;
    }

    @Override public int compareTo( CnsExcept cmp ) {
        // The higher ordinal sorts first: comparing a SITE to a CODE gives 3 - 1 = 2, so CODE
        // comes before SITE.
        int rt = cmp.getType().ordinal() - type.ordinal();
        if ( rt != 0 ) {
            return rt;
        }

        // Within one type, the instruction with the smaller fin-to-debut value from
        // LDate.diffMinutes sorts first; ties then go to the highest id first.
        int dur1 = LDate.diffMinutes( cmp.getFin(), cmp.getDebut() );
        int dur2 = LDate.diffMinutes( getFin(), getDebut() );
        if ( dur2 - dur1 != 0 ) {
            return dur2 - dur1;
        }

        return cmp.getId() - getId();
    }

}
