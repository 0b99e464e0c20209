/*
 * Tracks the state of one partition of a transmitter: its current nature, the last start and stop
 * dates, and a period mode for each. getMode picks the mode that matches the current nature.
 */
package com.telvalia.lib.metier.objets;

import java.util.Date;

/**
 * L'état d'une partition de site
 */
public class EtatPartition {

    private String trans;
    private int partition;
    private Info.Nature nature;
    private Date dateMarche;
    private Date dateArret;
    private InfoRecue.EtatPeriod modeMarche;
    private InfoRecue.EtatPeriod modeArret;

    /**
     * A new state starts as MARCHE with both modes NORMAL; both dates stay null until they are
     * set.
     */
    public EtatPartition( String tra, int part ) {
        trans = tra;
        partition = part;
        nature = Info.Nature.MARCHE;
        modeMarche = modeArret = InfoRecue.EtatPeriod.NORMAL;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans( String tra ) {
        trans = tra;
    }


    public int getPartition() {
        return partition;
    }

    public void setPartition( int part ) {
        partition = part;
    }


    public Info.Nature getNature() {
        return nature;
    }

    public void setNature( Info.Nature nat ) {
        nature = nat;
    }


    /** La dernière date de marche */
    public Date getDateMarche() {
        return dateMarche;
    }

    public void setDateMarche( Date dt ) {
        dateMarche = dt;
    }

    /** La dernière date d'arrêt */
    public Date getDateArret() {
        return dateArret;
    }

    public void setDateArret( Date dt ) {
        dateArret = dt;
    }


    /** Le mode de marche */
    public InfoRecue.EtatPeriod getModeMarche() {
        return modeMarche;
    }

    /**
     * Writes modeMarche, which is read back by getModeMarche and by getMode when the nature is
     * MARCHE.
     */
    public void setModeMes( InfoRecue.EtatPeriod mod ) {
        modeMarche = mod;
    }


    /** Le mode d'arrêt */
    public InfoRecue.EtatPeriod getModeArret() {
        return modeArret;
    }

    /** Le mode correspondant à la nature courante */
    public InfoRecue.EtatPeriod getMode() {
        // Any nature other than MARCHE or ARRET, null included, yields NORMAL.
        if ( nature == Info.Nature.MARCHE ) {
            return modeMarche;
        } else if ( nature == Info.Nature.ARRET ) {
            return modeArret;
        } else {
            return InfoRecue.EtatPeriod.NORMAL;
        }
    }

    /**
     * Writes modeArret, which is read back by getModeArret and by getMode when the nature is
     * ARRET.
     */
    public void setModeMhs( InfoRecue.EtatPeriod mod ) {
        modeArret = mod;
    }

}
