/*
 * Holds the filter choices for a site history edition and turns them into report parameters.
 * createQuery returns a new map with the template path, the edition name, two display flags, and a
 * SQL condition string under "query". getRecapQuery writes an HTML summary of the same choices.
 * Site filters are read through EditData's getters, and history filters come from this class's
 * fields. Every string filter value goes through echappe before it enters the SQL, and both
 * methods read the current fields, so setters called beforehand change their output.
 */
package com.telvalia.lib.metier.bdd.editAuto;

import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class EditDataHisto extends EditData {

    private static final long serialVersionUID = 354054053254L;

    private Date dateDebut;
    private Date dateFin;
    private String code;
    private String libelle;
    private String periode;
    /**
     * Set only by the constructor, with no setter. When it is non-null, the history is limited to
     * news that appear in acquit rows for that login.
     */
    private final String operateur;
    private boolean recepManuelle;
    private boolean recepRelance;
    private boolean recepAbsDeCR;
    private boolean recepRecue;
    private boolean recepGeneree;
    private boolean natAlarme;
    private boolean natMarche;
    private boolean natArret;
    private boolean natDivers;
    private boolean natFin;
    private boolean natCyclique;
    private boolean acquitOui;
    private boolean acquitNon;
    private boolean dossierTraitement;
    private boolean heures;

    /**
     * The first twelve parameters and excel go to EditData. excel sits between dossierTraitement
     * and periode in this list, so positional calls must keep that order.
     */
    public EditDataHisto(String titre, String edition, String debutSite, String finSite, String parc, String typeSite, String protocole, String modele, String organisme, int etat, String sujet, String texte, String code, String libelle, boolean recepManuelle, boolean recepRelance, boolean recepAbsDeCR, boolean recepRecue, boolean recepGeneree, boolean natAlarme, boolean natMarche, boolean natArret, boolean natDivers, boolean natFin, boolean natCyclique, boolean acquitOui, boolean acquitNon, boolean dossierTraitement, boolean excel, String periode, Date dateDebut, Date dateFin, String operateur, boolean heures) {

        super(titre, edition, debutSite, finSite, parc, typeSite, protocole, modele, organisme, etat, sujet, texte, excel);

        this.code = code;
        this.libelle = libelle;
        this.recepManuelle = recepManuelle;
        this.recepRelance = recepRelance;
        this.recepAbsDeCR = recepAbsDeCR;
        this.recepRecue = recepRecue;
        this.recepGeneree = recepGeneree;
        this.natAlarme = natAlarme;
        this.natMarche = natMarche;
        this.natArret = natArret;
        this.natDivers = natDivers;
        this.natFin = natFin;
        this.natCyclique = natCyclique;
        this.acquitOui = acquitOui;
        this.acquitNon = acquitNon;
        this.dossierTraitement = dossierTraitement;
        this.periode = periode;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.operateur = operateur;
        this.heures = heures;
    }

    // Double les barres obliques inverses et les apostrophes pour insérer la valeur dans un littéral SQL
    private static String echappe(String valeur) {
        // Callers check for null before calling, because replace on a null value throws
        // NullPointerException. For example, l'usine becomes l''usine.
        return valeur.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Map<String, Object> createQuery() {
        // A new map is built on each call. urlXml and nameEdition select the template and output
        // name, and traitement and affHeures pass the dossierTraitement and heures flags to the
        // report unchanged.
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("urlXml", "histoSiteAcquit/histoAcquitSite.jrxml");
        parameters.put("nameEdition", "Historique_site");

        parameters.put("traitement", isDossierTraitement());
        parameters.put("affHeures", isHeures());

        String query;
        // With an operator, the clause starts with lowercase where and adds a subquery on acquit
        // for that login. Both branches carry the same join conditions linking News, trans, Site
        // and the lookup tables, so every later filter begins with AND.
        if (getOperateur() != null) {
            query = "where News.idNews IN (Select frNews FROM acquit where login ='" + echappe(getOperateur()) + "') AND idSite=idOrganisme AND trans.frSite=idSite AND frProtocole=idProtocole AND frParc=idParc AND frTypeSite=idTypeSite AND news.numeroTrans=trans.numero ";
        } else {
            query = "WHERE idSite=idOrganisme AND trans.frSite=idSite AND frProtocole=idProtocole AND frParc=idParc AND frTypeSite=idTypeSite AND news.numeroTrans=trans.numero ";
        }

        // The range applies only when both bounds are set, and a single bound is ignored.
        // Zero-padding to ten characters makes text order follow numeric order: 25 and 100 become
        // 0000000025 and 0000000100, so 25 sorts first.
        if (getDebutSite() != null && getFinSite() != null) {
            query += " AND LPAD(Site.numero,10,'0') between LPAD('" + echappe(getDebutSite()) + "',10,'0') and LPAD('" + echappe(getFinSite()) + "',10,'0') ";
        }
        // Each date bound is independent and strict, so a reception stamped exactly at dateDebut
        // or dateFin is left out.
        if (getDateDebut() != null) {
            query += " AND dateRecep > " + Enreg.sqlDate(getDateDebut());
        }
        if (getDateFin() != null) {
            query += " AND dateRecep < " + Enreg.sqlDate(getDateFin());
        }
        // This is a substring match, so code 12 matches any code containing 12.
        if (getCode() != null) {
            query += " AND code LIKE '%" + echappe(getCode()) + "%'";
        }
        // The label text is searched in both News.libelle and News.complement.
        if (getLibelle() != null) {
            query += " AND (News.libelle LIKE '%" + echappe(getLibelle()) + "%' OR News.complement LIKE '%" + echappe(getLibelle()) + "%')";
        }

        // This block runs only when at least one mode is unchecked, so with all five checked no
        // condition is added. With Generee and Recue checked it yields AND (modeRecep='G' OR
        // modeRecep='-'). setEmptyValue makes the all-unchecked case add nothing, so checking no
        // mode also means no restriction.
        if (!isRecepAbsDeCR() || !isRecepGeneree() || !isRecepManuelle() || !isRecepRecue() || !isRecepRelance()) {
            StringJoiner join = new StringJoiner(" OR modeRecep=", " AND (modeRecep=", ")");
            join.setEmptyValue("");
            if (isRecepAbsDeCR()) {
                join.add("'C'");
            }
            if (isRecepGeneree()) {
                join.add("'G'");
            }
            if (isRecepManuelle()) {
                join.add("'M'");
            }
            if (isRecepRecue()) {
                join.add("'-'");
            }
            if (isRecepRelance()) {
                join.add("'+'");
            }
            query += join.toString();
        }

        // Natures follow the same scheme with six flags. Alarme and Fin alone give AND (nature='a'
        // OR nature='f'). Checking all six or none adds no nature condition.
        if (!isNatAlarme() || !isNatDivers() || !isNatFin() || !isNatArret() || !isNatMarche() || !isNatCyclique()) {
            StringJoiner join = new StringJoiner(" OR nature=", " AND (nature=", ")");
            join.setEmptyValue("");
            if (isNatAlarme()) {
                join.add("'a'");
            }
            if (isNatDivers()) {
                join.add("'d'");
            }
            if (isNatFin()) {
                join.add("'f'");
            }
            if (isNatArret()) {
                join.add("'h'");
            }
            if (isNatMarche()) {
                join.add("'m'");
            }
            if (isNatCyclique()) {
                join.add("'t'");
            }
            query += join.toString();
        }

        // Site filters are collected here and appended as one block. Each one matches by name
        // through a subquery on its lookup table.
        String filtreSite = "";

        if (getParc() != null) {
            filtreSite += " AND frParc IN (SELECT idParc FROM Parc WHERE Nom='" + echappe(getParc()) + "') ";
        }

        if (getTypeSite() != null) {
            filtreSite += " AND frTypeSite IN (SELECT idTypeSite FROM TypeSite WHERE Libelle='" + echappe(getTypeSite()) + "') ";
        }

        if (getProtocole() != null) {
            filtreSite += " AND frProtocole IN (SELECT idProtocole FROM Protocole WHERE Nom='" + echappe(getProtocole()) + "') ";
        }

        // Rows whose frTransModele is NULL are kept whatever model name is requested.
        if (getModele() != null) {
            filtreSite += " AND (frTransModele IS NULL OR frTransModele IN (SELECT idTrans FROM Trans t2 WHERE t2.Nom='" + echappe(getModele()) + "')) ";
        }

        // The organism is matched by name, and organisms of type S are excluded.
        if (getOrganisme() != null) {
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

        // An acknowledgement filter is added only when exactly one of the two boxes is checked.
        // Both or neither leave every news in.
        if (isAcquitNon() & !isAcquitOui()) {
            query += " AND acquit='n'";
        }
        if (!isAcquitNon() & isAcquitOui()) {
            query += " AND acquit='o'";
        }

        parameters.put("query", query);
        return parameters;
    }

    @Override
    public void getRecapQuery(StringBuilder recap) {
        if (getCode() != null) {
            recap.append("<b>Code : </b>" + getCode() + "<br>");
        }
        if (getLibelle() != null) {
            recap.append("<b>Libelle : </b>" + getLibelle() + "<br>");
        }
        if (isAcquitNon() & !isAcquitOui()) {
            recap.append("Non acquitté <br>");
        }
        if (!isAcquitNon() & isAcquitOui()) {
            recap.append("Acquitté <br>");
        }

        recap.append("<b>Mode Reception : </b>");
        String recapRecep = "";

        if (isRecepRecue()) {
            recapRecep += " / Recue";
        }
        if (isRecepManuelle()) {
            recapRecep += " / Manuelle";
        }
        if (isRecepGeneree()) {
            recapRecep += " / Générée";
        }
        if (isRecepRelance()) {
            recapRecep += " / Relance";
        }
        if (isRecepAbsDeCR()) {
            recapRecep += " / Abs. De CR";
        }
        // substring(3) drops the leading three-character separator. Recue and Relance build " /
        // Recue / Relance", which is shown as Recue / Relance. An empty string is left as it is.
        recap.append((recapRecep.isEmpty() ? "" : recapRecep.substring(3)) + "<br>");

        // Natures are listed in display order, which differs from the order of the SQL codes.
        recap.append("<b>Nature : </b> ");
        String recapNature = "";
        if (isNatAlarme()) {
            recapNature += " / Alarme";
        }
        if (isNatFin()) {
            recapNature += " / Fin d'alarme";
        }
        if (isNatArret()) {
            recapNature += " / Mise à l'arrêt";
        }
        if (isNatMarche()) {
            recapNature += " / Mise en marche";
        }
        if (isNatCyclique()) {
            recapNature += " / Test cyclique";
        }
        if (isNatDivers()) {
            recapNature += " / Divers";
        }
        recap.append((recapNature.isEmpty() ? "" : recapNature.substring(3)) + "<br>");

        recap.append("<b>Acquit. :</b> info traitée ou non par un opérateur ");
        // The processing-files remark is added to the acknowledgement line only when
        // dossierTraitement is set.
        if (isDossierTraitement()) {
            recap.append("- avec dossiers de traitement.<br>");
        }

        if (getOperateur() != null) {
            recap.append("<b>Opérateur :</b> " + getOperateur() + "<br>");
        }
    }

    @Override
    public Date getDateDebut() {
        return dateDebut;
    }

    @Override
    public void setDateDebut(Date dateDebut) {
        this.dateDebut = dateDebut;
    }

    @Override
    public Date getDateFin() {
        return dateFin;
    }

    @Override
    public void setDateFin(Date dateFin) {
        this.dateFin = dateFin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public boolean isRecepManuelle() {
        return recepManuelle;
    }

    public void setRecepManuelle(boolean recepManuelle) {
        this.recepManuelle = recepManuelle;
    }

    public boolean isRecepRelance() {
        return recepRelance;
    }

    public void setRecepRelance(boolean recepRelance) {
        this.recepRelance = recepRelance;
    }

    public boolean isRecepAbsDeCR() {
        return recepAbsDeCR;
    }

    public void setRecepAbsDeCR(boolean recepAbsDeCR) {
        this.recepAbsDeCR = recepAbsDeCR;
    }

    public boolean isRecepRecue() {
        return recepRecue;
    }

    public void setRecepRecue(boolean recepRecue) {
        this.recepRecue = recepRecue;
    }

    public boolean isRecepGeneree() {
        return recepGeneree;
    }

    public void setRecepGeneree(boolean recepGeneree) {
        this.recepGeneree = recepGeneree;
    }

    public boolean isNatAlarme() {
        return natAlarme;
    }

    public void setNatAlarme(boolean nat) {
        this.natAlarme = nat;
    }

    public boolean isNatMarche() {
        return natMarche;
    }

    public void setNatMarche(boolean nat) {
        this.natMarche = nat;
    }

    public boolean isNatArret() {
        return natArret;
    }

    public void setNatArret(boolean nat) {
        this.natArret = nat;
    }

    public boolean isNatDivers() {
        return natDivers;
    }

    public void setNatDivers(boolean nat) {
        this.natDivers = nat;
    }

    public boolean isNatFin() {
        return natFin;
    }

    public void setNatFin(boolean nat) {
        this.natFin = nat;
    }

    public boolean isNatCyclique() {
        return natCyclique;
    }

    public void setNatCyclique(boolean nat) {
        this.natCyclique = nat;
    }

    public boolean isAcquitOui() {
        return acquitOui;
    }

    public void setAcquitOui(boolean acq) {
        this.acquitOui = acq;
    }

    public boolean isAcquitNon() {
        return acquitNon;
    }

    public void setAcquitNon(boolean acq) {
        this.acquitNon = acq;
    }

    public boolean isDossierTraitement() {
        return dossierTraitement;
    }

    public void setDossierTraitement(boolean trt) {
        this.dossierTraitement = trt;
    }

    public String getOperateur() {
        return operateur;
    }

    public void setHeures(boolean hr) {
        this.heures = hr;
    }

    public boolean isHeures() {
        return heures;
    }

    @Override
    public EditPeriod getPeriode() {
        // The stored text is passed to EditPeriod.getFor on every call, so a setPeriode call
        // affects the next read.
        return EditPeriod.getFor(periode);
    }

    public void setPeriode(String per) {
        this.periode = per;
    }

    @Override
    public boolean isPeriodic() {
        return true;
    }
}
