package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LString;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/** Contient les données d'un enregistrement d'appel (entrant ou sortant) */
public class EnregAppel extends ObjetBaseId implements Comparable<EnregAppel> {


    /** Type d'enregistrement */
    public enum Type {
        /** Enregistrement d'appel entrant */
        APP_ENTRANT('E'),
        /** Enregistrement d'appel sortant */
        APP_SORTANT('S');

        /** Code commun BDD/protocole10k */
        private final char code;
        Type(char c) {
            this.code = c;
        }

        /** Retourne le type d'enregistrement à partir du code */
        public static Type getFor(String cod) {
            // Matches on the first character only. Null or empty input gives null.
            if(cod == null || cod.length()<1)
                return null;
            char c = cod.charAt(0);
            for(Type t:Type.values()) {
                if(c==t.code)
                    return t;
            }
            return null;
        }

        /** Retourne le code */
        public String getCode() {
            return String.valueOf(code);
        }

        public boolean isSortant() {
            return this==APP_SORTANT;
        }
    }

    /**
     * Types de format disponibles
     */
    public enum Format {
        WAV, MP3;

        /**
         * Case-insensitive; a null code throws NullPointerException.
         */
        public static Format getFor( String cod ) {
            String upr = cod.toUpperCase();
            for ( Format f : Format.values() ) {
                if ( f.name().equals( upr ) ) {
                    return f;
                }
            }
            return null;
        }

        /** Retourne le code */
        public String getCode() {
            return name();
        }
    }

    /**
     * Types de stockage disponibles pour le fichier
     */
    public enum Stockage {
        /** Stocké dans la base de données */
        BDD,
        /** Stocké sur le système de fichiers */
        FIC,
        /** Accessible par une URL */
        URL;

        /**
         * Case-sensitive, unlike Format.getFor; null or unmatched input gives null.
         */
        public static Stockage getFor( String cod ) {
            for ( Stockage f : Stockage.values() ) {
                if ( f.name().equals( cod ) ) {
                    return f;
                }
            }
            return null;
        }

        public String getCode() {
            return name();
        }
    }

    public enum Dossier {
        ITNEO( 'I' );

        /** Code commun BDD/protocole10k */
        private final char code;
        Dossier( char c ) {
            this.code = c;
        }

        /** Retourne le dossier à partir du code */
        public static Dossier getFor( String cod ) {
            if ( cod == null || cod.length() < 1 ) {
                return null;
            }
            char c = cod.charAt( 0 );
            for ( Dossier d : Dossier.values() ) {
                if ( c == d.code ) {
                    return d;
                }
            }
            return null;
        }

        /** Retourne le code */
        public String getCode() {
            return String.valueOf( code );
        }
    }


    /** Identifiant de l'enregistrement */
    private int idEnreg;
    /** Date de l'appel */
    private Date date;
    /** Type d'enregistrement : entrant ou sortant */
    private Type type;
    /** Numéro */
    private String numero;
    /** Type de stockage de l'enregistrement */
    private Stockage stockage;
    /** Format de l'enregistrement */
    private Format format;
    /** Dossier contenant l'enregistrement, si le type de stockage est FIC */
    private Dossier dossier;
    /** Chemin de l'enregistrement relatif au dossier s'il s'agit d'un fichier, URL si le type est URL */
    private String chemin;
    /** Données d'enregistrement, si le type de stockage est BDD */
    private byte[] donnees;

    /**
     * An id of -1 marks a record that has not been saved yet.
     */
    public EnregAppel() {
        this(-1);
    }

    public EnregAppel(int id) {
        super(id);
        date = new Date();
        chemin = "";
        donnees = new byte[0];
    }


    public int getIdEnreg() {
        return idEnreg;
    }

    public void setIdEnreg(int id) {
        this.idEnreg = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate( Date dt ) {
        date = dt;
    }

    public Type getType() {
        return type;
    }

    public void setType( Type type ) {
        this.type = type;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero( String numero ) {
        // Truncated to 40 characters.
        this.numero = LString.truncate( numero, 40 );
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat( Format fmt ) {
        format = fmt;
    }

    public Stockage getStockage() {
        return stockage;
    }

    public void setStockage( Stockage stockage ) {
        this.stockage = stockage;
    }

    public Dossier getDossier() {
        return dossier;
    }

    public void setDossier( Dossier dossier ) {
        this.dossier = dossier;
    }

    public String getChemin() {
        return chemin;
    }

    public void setChemin( String chemin ) {
        // Truncated to 250 characters.
        this.chemin = LString.truncate( chemin, 250 );
    }

    public byte[] getDonnees() {
        return donnees;
    }

    /** Charge les données */
    public void setDonnees( byte[] data ) {
        this.donnees = data;
    }

    @Override public boolean isValid() {
        return true;
    }

    /**
     * FIC storage is empty when there is no path. Any other storage, null included, is empty only
     * when the data array is null, so the initial zero-length array counts as non-empty.
     */
    @Override public boolean isEmpty() {
        return stockage == Stockage.FIC ? LString.isEmpty( chemin ) : donnees == null;
    }

    @Override public boolean equals( Object o ) {
        if ( !( o instanceof EnregAppel ) ) {
            return false;
        }

        return getId() == ( (EnregAppel)o ).getId() && idEnreg == ( (EnregAppel)o ).idEnreg;
    }

    /**
     * Orders by id, then by idEnreg. Both comparisons use subtraction, which is sound for small
     * non-negative ids.
     */
    @Override public int compareTo( @NotNull EnregAppel e ) {
        int id = getId() - e.getId();
        if ( id != 0 ) {
            return id;
        }
        return idEnreg - e.idEnreg;
    }

}
