package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.util.LString;

/*
-- Codes et consignes
CREATE TABLE `CODE` (
  `idCode` int(10) NOT NULL AUTO_INCREMENT,
  `fTrans` int(10) NOT NULL,
  `code` varchar(80) NOT NULL,
  `part` int(8) DEFAULT 0,
  `fInfo` int(10) NOT NULL,
  `typeEntite` char(1) NOT NULL DEFAULT 'Z' COMMENT 'Override du type d''entité',
  PRIMARY KEY (`idCode`)
) ENGINE=InnoDB DEFAULT CHARSET=latin1;
*/

/**
 * Code remonté par un transmetteur et donnant une {@link Info}.
 */
public class Code extends ObjetBaseId {

    /** Code remonté */
    private String code;
    /** Matériel concerné */
    private Transmetteur transmetteur;
    /** Partition */
    private int partition;
    /** Info connectée à ce code */
    private Info info;
    /**
     * Created lazily by getCnsSpecif(); null means no specific consigne has been read yet.
     */
    private PageConsigne consigne;
    /** Nature de l'entité concernée par ce code */
    private TransEntite.Type entiteType;

    public Code() {
        init();
        // The no-arg form allocates its own Transmetteur so that getCnsGlobale and equals can
        // dereference it.
        transmetteur = new Transmetteur();
    }

    public Code( int id ) {
        this();
        setId( id );
    }

    public Code( Transmetteur t ) {
        init();
        transmetteur = t;
    }

    /**
     * Shares the same Transmetteur and takes a new Info built from the source Info. The id and the
     * consigne are not carried over.
     */
    public Code( Code src ) {
        init();
        code = src.code;
        transmetteur = src.transmetteur;
        partition = src.partition;
        info = new Info( src.info );
        entiteType = src.entiteType;
    }

    private void init() {
        code = "";
        partition = 0;
        info = new Info();
        consigne = null;
        entiteType = TransEntite.Type.NON_DEF;
    }

    @Override public boolean isValid() {
        return !code.isEmpty() && info.isValid();
    }

    /**
     * Returns null when the code is valid. Otherwise it returns the first problem found, with the
     * Info's message prefixed by the code.
     */
    @Override public String getErreur() {
        if ( code.isEmpty() ) {
            return "Le code info ne doit pas être vide";
        }
        String inf = info.getErreur();
        return inf == null ? null : "Code info " + code + " : " + inf;
    }

    @Override public boolean isEmpty() {
        return code.isEmpty();
    }

    @Override public boolean equals( Object o ) {
        if ( o == this ) {
            return true;
        }

        if ( !( o instanceof Code ) ) {
            return false;
        }

        Code c = (Code)o;
        // A consigne that was never created is compared as an empty page, without creating it.
        return c.code.equals( code ) &&
            c.transmetteur.equals( transmetteur ) &&
            c.partition == partition &&
            c.info.equals( info ) &&
            ( c.consigne == null ? new PageConsigne() : c.consigne )
                .equals( consigne == null ? new PageConsigne() : consigne );
    }


    public Info getInfo() {
        return info;
    }

    public void setInfo( Info i ) {
        info = i;
    }


    /**
     * Never returns null, but calling it allocates an empty page, which then takes part in
     * isAllSaved.
     */
    public PageConsigne getCnsSpecif() {
        if ( consigne == null ) {
            consigne = new PageConsigne();
        }
        return consigne;
    }

    public boolean isCnsSpecif() {
        return consigne != null && !consigne.isEmpty();
    }

    /**
     * Falls back to the transmitter's standard consigne when the specific one is empty. Calling
     * this also creates the specific page if it was null.
     */
    public PageConsigne getCnsGlobale( boolean mdl ) {

        PageConsigne pc = getCnsSpecif();
        if ( !pc.isEmpty() ) {
            return pc;
        }

        return transmetteur.getCnsStandard( mdl );
    }


    public void setConsigne( PageConsigne cns ) {
        consigne = cns;
    }


    public String getCode() {
        return code;
    }

    /**
     * Rejects null or empty values with ExceptionValeurInvalide, so code stays non-empty once set.
     */
    public void setCode( String c ) throws ExceptionValeurInvalide {
        if ( LString.isEmpty( c ) ) {
            throw new ExceptionValeurInvalide();
        }
        code = c;
    }


    public Transmetteur getTransmetteur() {
        return transmetteur;
    }

    public void setTransmetteur( Transmetteur t ) {
        transmetteur = t;
    }


    public int getPartition() {
        return partition;
    }

    public void setPartition( int p ) {
        partition = p;
    }


    public TransEntite.Type getEntiteType() {
        return entiteType;
    }

    /**
     * An explicit override other than NON_DEF wins; otherwise the type is taken from the
     * protocol's code format applied to the code.
     */
    public TransEntite.Type getEntiteTypeCode() {
        if ( entiteType != null && entiteType != TransEntite.Type.NON_DEF ) {
            return entiteType;
        }

        // TODO exploiter l'éventuel override du format de code dans le transmetteur
        FormatCode fmt = transmetteur.getProtocole().getFormatCode();
        return fmt.getTypeEntite( code );
    }

    public void setEntiteType( TransEntite.Type t ) {
        entiteType = t;
    }


    @Override public String toString() {
        return code;
    }

    /**
     * A consigne that has never been created does not block the saved state.
     */
    @Override public boolean isAllSaved() {
        return isSaved() && info.isAllSaved() && ( consigne == null || consigne.isAllSaved() );
    }

    @Override public void setAllSaved() {
        setSaved( true );
        info.setAllSaved();
        if ( consigne != null ) consigne.setAllSaved();
    }

}
