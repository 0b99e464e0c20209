/*
 * Builds the parameters for the site list report: the template path, the output name and a SQL
 * condition fragment assembled from the site filters inherited from EditData. The editionSimple
 * flag, set once in the constructor, only decides which of two templates is used; the query is the
 * same for both. Text values are quoted after echapper doubles backslashes and single quotes.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import java.util.HashMap;
import java.util.Map;

public class EditDataSites extends EditData {

    private static final long serialVersionUID = 104305703480L;

    private final boolean editionSimple;


    public EditDataSites(String titre, String edition, String debutSite, String finSite, String parc,
                         String typeSite, String protocole, String modele, String organisme, int etat,
                         String sujet, String texte, boolean editionSimple, boolean excel) {
        super(titre, edition, debutSite, finSite, parc, typeSite, protocole, modele, organisme, etat,
              sujet, texte, excel);

        this.editionSimple = editionSimple;
    }


    @Override
    public Map<String, Object> createQuery() {
        Map<String, Object> parameters = new HashMap<>();
        // The simplified template is chosen when editionSimple is true, and the full template
        // otherwise.
        if (isEditionSimple())
            parameters.put("urlXml", "siteSimple/siteSimpleSimplifie.jrxml");
        else
            parameters.put("urlXml", "siteSimple/siteSimple.jrxml");
        parameters.put("nameEdition", "liste_des_sites");
        // The fragment starts without WHERE, so each optional filter below begins with AND.
        String query = " idSite=idOrganisme AND trans.frSite=idSite AND frProtocole=idProtocole AND frParc=idParc AND frTypeSite=idTypeSite ";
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
        // State 0 keeps sites with no termination date and state 1 keeps those terminated before
        // now; other values leave state unfiltered.
        if (getEtat() == 0)
            filtreSite += " AND Site.resiliation IS NULL ";
        if (getEtat() == 1)
            filtreSite += " AND Site.resiliation < NOW() ";

        query += filtreSite;
        // The site range applies only when both bounds are set, and compares zero-padded
        // ten-character numbers, e.g. '7' as '0000000007'.
        if (getDebutSite() != null && getFinSite() != null)
            query += " AND LPAD(Site.numero,10,'0') between LPAD('" + echapper(getDebutSite()) + "',10,'0') and LPAD('" + echapper(getFinSite()) + "',10,'0') ";

        parameters.put("query", query);
        return parameters;
    }


    /**
     * Doubles backslashes and single quotes so the value fits inside a quoted SQL literal; callers
     * pass only non-null values.
     */
    private static String echapper(String valeur) {
        return valeur.replace("\\", "\\\\").replace("'", "''");
    }


    public boolean isEditionSimple() {
        return this.editionSimple;
    }
}
