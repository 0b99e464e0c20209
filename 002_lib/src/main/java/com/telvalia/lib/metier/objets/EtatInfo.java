/*
 * Carries the state of one info as plain mutable values: the transmitter and code strings, the
 * partition, the last date, the reception mode, the nature, the label texts, an alarm counter and
 * a news id. Every field starts at null or zero, and no setter checks its input.
 */
package com.telvalia.lib.metier.objets;

import java.util.Date;

/** Informations sur l'état d'une info */
public class EtatInfo {

    /**
     * The transmitter and the code are kept as strings, not as Transmetteur or Code objects.
     */
    private String trans, code;
    private int partition;
    private Date date;
    private InfoRecue.ModeRecep modeRecep;
    private Info.Nature nature;
    private String libelle, complement;
    /** Compteur d'alarmes générées par une inondation */
    private int cptBegaiement;
    private int idNews;


    public String getTrans() {
        return trans;
    }

    public void setTrans( String tra ) {
        trans = tra;
    }


    public String getCode() {
        return code;
    }

    public void setCode( String cd ) {
        code = cd;
    }


    public int getPartition() {
        return partition;
    }

    public void setPartition( int part ) {
        partition = part;
    }

    /** Date de la dernière info, marche ou arrêt */
    public Date getDate() {
        return date;
    }

    public void setDate( Date dt ) {
        date = dt;
    }


    public InfoRecue.ModeRecep getModeRecep() {
        return modeRecep;
    }

    public void setModeRecep( InfoRecue.ModeRecep mod ) {
        modeRecep = mod;
    }


    public Info.Nature getNature() {
        return nature;
    }

    public void setNature( Info.Nature nat ) {
        nature = nat;
    }


    public String getLibelle() {
        return libelle;
    }

    public void setLibelle( String libelle ) {
        this.libelle = libelle;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement( String complement ) {
        this.complement = complement;
    }

    /** Libellé + complément */
    public String getLibelleComplet() {
        // String concatenation turns a null part into the text null: libelle "Porte" with no
        // complement gives "Porte null".
        return libelle + " " + complement;
    }


    /** Compteur d'alarmes générées par une inondation */
    public int getCptInondation() {
        return cptBegaiement;
    }

    public void setCptInondation( int cptInondation ) {
        this.cptBegaiement = cptInondation;
    }

    public int getIdNews() {
        return idNews;
    }

    public void setIdNews( int id ) {
        idNews = id;
    }

}
