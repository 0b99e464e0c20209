/*
 * Builds the parameters for the service history report: a map holding the report template path,
 * the output name and a SQL condition fragment. The fragment is assembled from the site filters
 * inherited from EditData plus this class's reception dates, code, label text and three sub-type
 * flags. getRecapQuery writes an HTML summary of the same filters. The period is kept as its code
 * string and turned into an EditPeriod only when read.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditDataInter extends EditData {

    private static final long serialVersionUID = 441792134676L;

    private String code;
    private String libelle;
    private String periode;
    /**
     * These three flags choose which sousType values are ORed into the query; when none is set, no
     * sousType condition is added at all.
     */
    private final boolean isIntervention;
    private final boolean isRonde;
    private final boolean isGardiennage;


    public EditDataInter(String titre, String edition, String debutSite, String finSite, String parc,
                         String typeSite, String protocole, String modele, String organisme, int etat,
                         String sujet, String texte, String code, String libelle, boolean excel,
                         String periode, Date dateDebut, Date dateFin, boolean isIntervention,
                         boolean isRonde, boolean isGardiennage) {

        super(titre, edition, debutSite, finSite, parc, typeSite, protocole, modele, organisme, etat,
              sujet, texte, excel);
        this.code = code;
        this.libelle = libelle;
        this.periode = periode;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.isIntervention = isIntervention;
        this.isRonde = isRonde;
        this.isGardiennage = isGardiennage;
    }


    @Override
    public Map<String, Object> createQuery() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("urlXml", "histoInter/histoInter.jrxml");
        parameters.put("nameEdition", "Historique_prestations");
        // The fragment has no leading WHERE and begins with the join conditions, so every optional
        // filter below is prefixed with AND and can simply be appended.
        String query = " frNews = idNews AND idSite=idOrganisme AND trans.frSite=idSite AND frProtocole=idProtocole AND frParc=idParc AND frTypeSite=idTypeSite AND numeroSite=Site.numero AND Site.frParc = Parc.idParc ";
        // Applied only when both bounds are present. Both sides are left-padded to 10 with zeros
        // so that numbers compare in text order as they would as numbers, e.g. '95' becomes
        // '0000000095', which sorts before '0000000120'.
        if (getDebutSite() != null && getFinSite() != null)
            query += " AND LPAD(Site.numero,10,'0') between LPAD('" + echapper(getDebutSite()) + "',10,'0') and LPAD('" + echapper(getFinSite()) + "',10,'0') ";
        // Both date bounds are strict, so receptions stamped exactly on either date are excluded.
        if (getDateDebut() != null)
            query += " AND dateRecep > " + Enreg.sqlDate(getDateDebut());
        if (getDateFin() != null)
            query += " AND dateRecep < " + Enreg.sqlDate(getDateFin());
        if (getCode() != null)
            query += " AND code LIKE '%" + echapper(getCode()) + "%'";
        // The label text is matched as a substring of either the news label or its complement.
        if (getLibelle() != null)
            query += " AND (News.libelle LIKE '%" + echapper(getLibelle()) + "%' OR News.complement LIKE '%" + echapper(getLibelle()) + "%')";
        String filtreSite = "";
        if (getParc() != null)
            filtreSite += " AND frParc IN (SELECT idParc FROM Parc WHERE Nom='" + echapper(getParc()) + "') ";
        if (getTypeSite() != null)
            filtreSite += " AND frTypeSite IN (SELECT idTypeSite FROM TypeSite WHERE Libelle='" + echapper(getTypeSite()) + "') ";
        if (getProtocole() != null)
            filtreSite += " AND frProtocole IN (SELECT idProtocole FROM Protocole WHERE Nom='" + echapper(getProtocole()) + "') ";
        if (getModele() != null)
            filtreSite += " AND (frTransModele IS NULL OR frTransModele IN (SELECT idTrans FROM Trans t2 WHERE t2.Nom='" + echapper(getModele()) + "')) ";
        if (getOrganisme() != null)
            filtreSite += " AND idSite IN (SELECT frSite from SiteOrganisme where frOrganisme In (Select idOrganisme FROM organisme where type!='S' and nom='" + echapper(getOrganisme()) + "')) ";
        // A state of 0 keeps only sites with no termination date, and 1 keeps only those
        // terminated before now; any other value adds no state filter.
        if (getEtat() == 0)
            filtreSite += " AND Site.resiliation IS NULL ";
        if (getEtat() == 1)
            filtreSite += " AND Site.resiliation < NOW() ";
        query += filtreSite;
        // dejaUn records whether a first sub-type term has been written, so that later terms get
        // an OR prefix. Example: intervention and gardiennage set gives " AND ( sousType = 'I' OR
        // sousType = 'G')".
        boolean dejaUn = false;
        boolean nothingSousType = false;
        String sousType = "";
        if (!isIntervention() && !isRonde() && !isGardiennage())
            nothingSousType = true;
        else
            sousType += " AND (";
        if (!nothingSousType) {
            if (isIntervention()) {
                sousType += (!dejaUn ? " sousType = 'I'" : " OR sousType = 'I'");
                dejaUn = true;
            }
            if (isRonde()) {
                sousType += (!dejaUn ? " sousType = 'R'" : " OR sousType = 'R'");
                dejaUn = true;
            }
            // dejaUn is not updated here because no term follows this one.
            if (isGardiennage()) {
                sousType += (!dejaUn ? " sousType = 'G'" : " OR sousType = 'G'");
            }
            query += sousType + ")";
        }
        parameters.put("query", query);
        return parameters;
    }


    /**
     * Doubles backslashes, then single quotes, so the value can sit inside a quoted SQL literal,
     * e.g. O'Brien becomes O''Brien. Every caller checks for null first, since replace would throw
     * on a null value.
     */
    private static String echapper(String valeur) {
        return valeur.replace("\\", "\\\\").replace("'", "''");
    }


    private boolean isGardiennage() {
        return isGardiennage;
    }


    private boolean isRonde() {
        return isRonde;
    }


    private boolean isIntervention() {
        return isIntervention;
    }


    @Override
    public void getRecapQuery(StringBuilder recap) {
        if (getCode() != null)
            recap.append("<b>Code : </b>" + getCode() + "<br>");
        if (getLibelle() != null)
            recap.append("<b>Libelle : </b>" + getLibelle() + "<br>");
        // The "Type" heading is always appended; with no flag set, it gets no value and no closing
        // <br>.
        recap.append("<b>Type : </b>");
        String typeLib = "";
        if (isIntervention())
            typeLib += " / Intervention";
        if (isGardiennage())
            typeLib += " / Gardiennage";
        if (isRonde())
            typeLib += " / Ronde";
        // drop the leading " / " separator
        if (typeLib.length() > 3)
            recap.append(typeLib.substring(3) + "<br>");
    }


    public String getCode() {
        return this.code;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public String getLibelle() {
        return this.libelle;
    }


    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }


    /**
     * periode must not be null, because getFor calls equals on the code it receives.
     */
    @Override
    public EditPeriod getPeriode() {
        return EditPeriod.getFor(this.periode);
    }


    public void setPeriode(String periode) {
        this.periode = periode;
    }


    /**
     * Always reports periodic, whatever period code is stored.
     */
    @Override
    public boolean isPeriodic() {
        return true;
    }
}
