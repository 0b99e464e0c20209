/*
 * Holds the section and site-filter choices for a site information edition and turns them into
 * report parameters. createQuery fills a new map with the template path, the edition name, seven
 * section flags, the raw filter values, and a SQL condition under "query" that has no leading
 * WHERE keyword. getRecapQuery writes an HTML list of the sections shown. Every string filter
 * value goes through echappe before it is placed in the SQL.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import java.util.HashMap;
import java.util.Map;

public class EditDataInfos extends EditData {

    private static final long serialVersionUID = 135478513354L;

    private boolean contacts;
    private boolean consignesGenerales;
    private boolean horaires;
    private boolean codeInfos;
    /**
     * Fixed at construction, with no setter. It is passed to the report and decides whether the
     * recap announces all info codes or only received ones.
     */
    private final boolean codeInfosRecues;
    private boolean entites;
    private boolean consignesInfos;

    /**
     * The first twelve parameters and excel go to EditData, and the seven booleans after excel
     * choose the sections to print.
     */
    public EditDataInfos(String titre, String edition, String debutSite, String finSite, String parc, String typeSite, String protocole, String modele, String organisme, int etat, String sujet, String texte, boolean excel, boolean contacts, boolean consignesGenerales, boolean horaires, boolean codeInfos, boolean codeInfosRecues, boolean entites, boolean consignesInfos) {

        super(titre, edition, debutSite, finSite, parc, typeSite, protocole, modele, organisme, etat, sujet, texte, excel);

        this.contacts = contacts;
        this.consignesGenerales = consignesGenerales;
        this.horaires = horaires;
        this.codeInfos = codeInfos;
        this.codeInfosRecues = codeInfosRecues;
        this.entites = entites;
        this.consignesInfos = consignesInfos;
    }

    // Double les barres obliques inverses et les apostrophes pour insérer la valeur dans un littéral SQL
    private static String echappe(String valeur) {
        // Callers check for null first, because replace on a null value throws
        // NullPointerException. For example, l'usine becomes l''usine.
        return valeur.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Map<String, Object> createQuery() {
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("urlXml", "infosSite/infosSite.jrxml");
        parameters.put("nameEdition", "Infos_site");
        parameters.put("printCodeInfos", isCodeInfos());
        parameters.put("CodeInfosRecues", isCodeInfosRecues());
        parameters.put("printConsignesGenerales", isConsignesGenerales());
        parameters.put("printHoraires", isHoraires());
        parameters.put("printConsignesInfos", isConsignesInfos());
        parameters.put("printContact", isContacts());
        parameters.put("printEntites", isEntites());

        // The filter values are also passed as separate parameters in their raw form, next to the
        // escaped copies inside query. A filter that is not set is stored as a null entry, which
        // HashMap allows.
        parameters.put("debutSite", getDebutSite());
        parameters.put("finSite", getFinSite());
        parameters.put("organisme", getOrganisme());
        parameters.put("parc", getParc());
        parameters.put("typeSite", getTypeSite());
        parameters.put("protocole", getProtocole());
        parameters.put("modele", getModele());

        // Starts with only the join conditions. Every filter added afterwards begins with AND, so
        // the clause stays well formed whichever filters are present.
        String query = " idSite=idOrganisme AND trans.frSite=idSite AND frProtocole=idProtocole AND frParc=idParc AND frTypeSite=idTypeSite ";

        String filtreSite = "";

        if (getParc() != null) {
            // Each site filter matches by name through a subquery on its lookup table.
            filtreSite += " AND frParc IN (SELECT idParc FROM Parc WHERE Nom='" + echappe(getParc()) + "') ";
        }

        if (getTypeSite() != null) {
            filtreSite += " AND frTypeSite IN (SELECT idTypeSite FROM TypeSite WHERE Libelle='" + echappe(getTypeSite()) + "') ";
        }

        if (getProtocole() != null) {
            filtreSite += " AND frProtocole IN (SELECT idProtocole FROM Protocole WHERE Nom='" + echappe(getProtocole()) + "') ";
        }

        if (getModele() != null) {
            // Rows whose frTransModele is NULL are kept whatever model name is requested.
            filtreSite += " AND (frTransModele IS NULL OR frTransModele IN (SELECT idTrans FROM Trans t2 WHERE t2.Nom='" + echappe(getModele()) + "')) ";
        }

        if (getOrganisme() != null) {
            // The organism is matched by name, and organisms of type S are excluded.
            filtreSite += " AND idSite IN (SELECT frSite from SiteOrganisme where frOrganisme In (Select idOrganisme FROM organisme where type!='S' and nom='" + echappe(getOrganisme()) + "')) ";
        }

        // etat 0 keeps sites with no resiliation date, and etat 1 keeps sites whose resiliation
        // date has passed. Any other value adds no state filter.
        if (getEtat() == 0) {
            filtreSite += " AND Site.resiliation IS NULL ";
        }
        if (getEtat() == 1) {
            filtreSite += " AND Site.resiliation < NOW() ";
        }
        query += filtreSite;

        // Applied only when both bounds are present. Zero-padding to ten characters makes 9 sort
        // before 10, as numbers do.
        if (getDebutSite() != null && getFinSite() != null) {
            query += " AND LPAD(Site.numero,10,'0') between LPAD('" + echappe(getDebutSite()) + "',10,'0') and LPAD('" + echappe(getFinSite()) + "',10,'0') ";
        }

        parameters.put("query", query);
        return parameters;
    }

    @Override
    public void getRecapQuery(StringBuilder recap) {
        if (isCodeInfos() || isConsignesGenerales() || isConsignesInfos() || isEntites() || isContacts()) {
            recap.append("<b>Informations affichées : </b>");
        }
        String infos = "";

        if (isContacts()) {
            infos += " / Contact";
        }
        if (isConsignesGenerales()) {
            infos += " / Cns générales";
        }
        if (isHoraires()) {
            infos += " / Horaires";
        }
        if (isCodeInfos()) {
            infos += " / Codes Infos";
        }
        if (isConsignesInfos()) {
            infos += " / Cns infos";
        }
        if (isEntites()) {
            infos += " / Entités";
        }
        // The length test skips the append when no section is checked. Contact and Horaires build
        // " / Contact / Horaires", which is shown as Contact / Horaires.
        if (infos.length() > 3) {
            recap.append(infos.substring(3));
        }
        // The recap says whether all codes or only received ones appear, and only when info codes
        // are shown.
        if (isCodeInfos()) {
            recap.append(!isCodeInfosRecues() ? "<br>Tous les codes infos" : "<br>QUE les infos reçues");
        }
    }

    public boolean isContacts() {
        return contacts;
    }

    public void setContacts(boolean contacts) {
        this.contacts = contacts;
    }

    public boolean isConsignesGenerales() {
        return consignesGenerales;
    }

    public void setConsignesGenerales(boolean consignesGenerales) {
        this.consignesGenerales = consignesGenerales;
    }

    public boolean isHoraires() {
        return horaires;
    }

    public void setHoraires(boolean h) {
        this.horaires = h;
    }

    public boolean isCodeInfos() {
        return codeInfos;
    }

    public void setCodeInfos(boolean codeInfos) {
        this.codeInfos = codeInfos;
    }

    public boolean isCodeInfosRecues() {
        return codeInfosRecues;
    }

    public boolean isEntites() {
        return entites;
    }

    public void setEntites(boolean entites) {
        this.entites = entites;
    }

    public boolean isConsignesInfos() {
        return consignesInfos;
    }

    public void setConsignesInfos(boolean consignesInfos) {
        this.consignesInfos = consignesInfos;
    }

}
