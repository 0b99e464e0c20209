/*
 * Builds the parameters for the reception statistics report. Rather than returning a query string,
 * createQuery loads the matching news records itself through EnrNews. It puts both the list and
 * the count of distinct transmitter numbers into the map. The period is stored as a code and
 * resolved to an EditPeriod when read.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrNews;
import com.telvalia.lib.metier.objets.News;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class EditDataStats extends EditData {

    private static final long serialVersionUID = 354054053254L;

    private String periode;


    public EditDataStats(String titre, String edition, String debutSite, String finSite, String sujet, String texte,
                         boolean excel, String periode, Date dateDebut, Date dateFin) {
        // The site-attribute filters are passed as null; only the site range, dates and period
        // take part in this report.
        super(titre, edition, debutSite, finSite, null, null, null, null, null, 99999, sujet, texte, excel);
        this.periode = periode;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
    }


    @Override
    public Map<String, Object> createQuery() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("urlXml", "statistiques/statsRecep.jrxml");
        parameters.put("nameEdition", "Statistiques");
        String debutSite = getDebutSite();
        String finSite = getFinSite();
        try {
            // When a site bound is null, "0" or "zzzzzzzzz" is passed instead, so the loader
            // always receives both bounds.
            List<News> listNew = EnrNews.lireHistoStatistiques(debutSite != null ? debutSite : "0",
                                                               finSite != null ? finSite : "zzzzzzzzz", getDateDebut(), getDateFin());
            // The set counts each transmitter number once, e.g. five news from two transmitters
            // give nbTrans 2.
            HashSet<String> nbTrans = new HashSet<>();
            for (News nw : listNew)
                nbTrans.add(nw.getNumeroTrans());
            parameters.put("nbTrans", nbTrans.size());
            parameters.put("news", listNew);
        } catch (ExceptionChargementImpossible e) {
            Ressources.log(e);
        }

        return parameters;
    }


    @Override
    public EditPeriod getPeriode() {
        return EditPeriod.getFor(this.periode);
    }


    public void setPeriode(String per) {
        this.periode = per;
    }


    @Override
    public boolean isPeriodic() {
        return true;
    }
}
