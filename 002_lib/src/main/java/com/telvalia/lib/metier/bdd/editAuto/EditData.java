/*
 * Holds the filters shared by automatic edition requests: the text and site filters and the Excel
 * flag are fixed at construction, while the start and end dates stay writable, as protected
 * fields, for subclasses and the setters. Subclasses build the actual parameters in createQuery
 * and may append their own HTML summary. By default a request uses a manually chosen period and is
 * not periodic, so a subclass overrides getPeriode and isPeriodic to change that.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Demande d'édition automatique : filtres communs sur les sites et période. Sérialisée par EnrEditAuto.
 */
public abstract class EditData implements Serializable {

    /**
     * Fixed serial version: changing it makes requests serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private final String titre;
    private final String edition;
    private final String debutSite;
    private final String finSite;
    private final String parc;
    private final String typeSite;
    private final String protocole;
    private final String modele;
    private final String organisme;
    private final int etat;
    private final String sujet;
    private final String texte;
    private final boolean excel;
    /**
     * Protected and not final, so subclasses can set the period themselves.
     */
    protected Date dateDebut;
    protected Date dateFin;

    /**
     * Stores every argument as given, with no checks; null values are kept.
     */
    protected EditData(String titre, String edition, String debutSite, String finSite, String parc, String typeSite,
                       String protocole, String modele, String organisme, int etat, String sujet, String texte,
                       boolean excel) {
        this.titre = titre;
        this.edition = edition;
        this.debutSite = debutSite;
        this.finSite = finSite;
        this.parc = parc;
        this.typeSite = typeSite;
        this.protocole = protocole;
        this.modele = modele;
        this.organisme = organisme;
        this.etat = etat;
        this.sujet = sujet;
        this.texte = texte;
        this.excel = excel;
    }

    /** Paramètres de l'édition, dont la requête ("query"). */
    public abstract Map<String, Object> createQuery();

    /** Récapitulatif HTML des filtres propres à l'édition ; aucun par défaut. */
    public void getRecapQuery(StringBuilder recap) {
    }

    /**
     * Default for requests whose dates are entered by hand, consistent with isPeriodic returning
     * false.
     */
    public EditPeriod getPeriode() {
        return EditPeriod.DATE_MANUELLE;
    }

    public boolean isPeriodic() {
        return false;
    }

    public Date getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(Date dateDebut) {
        this.dateDebut = dateDebut;
    }

    public Date getDateFin() {
        return dateFin;
    }

    public void setDateFin(Date dateFin) {
        this.dateFin = dateFin;
    }

    public String getDebutSite() {
        return debutSite;
    }

    public String getFinSite() {
        return finSite;
    }

    public String getParc() {
        return parc;
    }

    public String getTypeSite() {
        return typeSite;
    }

    public String getProtocole() {
        return protocole;
    }

    public String getModele() {
        return modele;
    }

    public String getOrganisme() {
        return organisme;
    }

    /** 0 sites non résiliés, 1 résiliés, autre valeur : pas de filtre. */
    public int getEtat() {
        return etat;
    }
}
