/*
 * Holds a typed text template with a title and a body, and fills #code# placeholders in it from a
 * transmitter, its site and the organisations linked to it, an alarm event and the current user.
 * The body may start with '+' to carry a subject line, which getSujet and getBodyText split apart.
 * The static substituteFields goes through the Subst constants in order and looks for each #code#
 * marker. It checks that the source objects the field needs exist, computes a value and replaces
 * every occurrence. The instance overloads apply it to this object's body in place, and a narrower
 * overload takes values only from the alarm event and the user.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LString;

import java.util.Date;
import java.util.List;

/**
 * Classe représentant un texte (modèle) , pour tracer des actions
 */
public class Texte extends ObjetBaseId
{
    /**
     * Ensemble des types de textes possibles
     */
    public enum Type
    {
        /**
         * Each constant pairs a two-letter code, used to find it again through getFor, with a
         * label returned by toString.
         */
        ACQ_APPEL ("AA", "Appel téléphonique"),
        ACQ_BLOCAGE ("AB", "Blocage Temporaire"),
        ACQ_VAC_EXC ("AH", "Horaire Exceptionnel"),
        ACQ_CNS_TXT ("AC", "Consigne Except - Texte"),
        ACQ_CNS_JUS ("AJ", "Consigne Except - Justificatif"),
        ACQ_RAPPORT ("AR", "Rapport envoyé"),
        ACQ_MOD_CHRONO ("AO", "Modif. du Chrono"),

        COMM_TRAITEMENT ("CT", "Commentaire libre"),

        DEMANDE_INTERV ("DI", "D- Demande d'intervention"),
        DEMANDE_RONDE ("DR", "D- Demande de ronde"),
        DEMANDE_GARD ("DG", "D- Demande de gardiennage"),

        CR_INTERV ("CI", "CR- Compte-rendu d'intervention"),
        CR_RONDE ("CR", "CR- Compte-rendu de ronde"),
        CR_GARD ("CG", "CR- Compte-rendu de gardiennage"),

        ANNUL_INTERV ("NI", "AN- Annulation d'intervention"),
        ANNUL_RONDE ("NR", "AN- Annulation de ronde"),
        ANNUL_GARD ("NG", "AN- Annulation de gardiennage"),

        PRESTA_CONDITION ("PI", "CN- Condition de prestation"),
        PRESTA_ANNULATION ("PA", "CN- Condition d'annulation"),
        PRESTA_INCIDENT ("II", "IN- Incident de prestation"),

        ACQ_ACQUIT ("FA", "F- Compte-rendu Acquittement"),
        ACQ_ATTENTE ("FT", "F- Compte-rendu Mise en Attente"),
        ACQ_RAPPEL ("FR", "F- Compte-rendu Mise en Rappel"),

        LIBRE ("LB", "Libre"),

        MAIL_DIVERS ("MD", "M- Textes divers (mail)"),
        MAIL_EDITIONS ("ME", "M- Mails envoi édition"),

        SUIVI_RECEP ("SR","Suivi de réception"),
        SIGNAL_MAIL ("GM","Signal réception par MAIL"),
        SIGNAL_SMS ("GS","Signal réception par SMS"),

        POSTIT_DIVERS ("QD", "P- Message divers"),
        POSTIT_INIT ("QI", "P- Message pour fiches client");

        private final String code;
        private final String libelle;
        Type (String codeCourt, String lib) { code = codeCourt; libelle = lib; }
        public String getCode () { return code; }

        /**
         * Linear search over the constants by exact code; an unknown code returns null, and a null
         * code throws because equals is called on it.
         */
        public static Type getFor (String code)
        {
            for (Type t : Type.values ())
                if (code.equals (t.code))
                    return t;
            return null;
        }

        /**
         * This overloads rather than overrides Object.equals: it compares codes, so it is only
         * chosen when the argument's static type is Type, and a null argument throws.
         */
        public boolean equals (Type t)
        { return code.equals (t.code); }

        public String toString() { return libelle; }
    }

    private Type type;
    private String titre;
    private String texte;

    /**
     * Constructeur par défaut
     */
    public Texte() { init(); }

    /**
     * Constructeur avec un identifiant connu
     * @param id    identifiant connu
     */
    public Texte (int id) { super (id); init(); }

    /**
     * Shared by both constructors so a new text never has null fields: type defaults to
     * DEMANDE_INTERV, and title and body default to empty strings.
     */
    private void init()
    {
        type = Type.DEMANDE_INTERV;
        titre = "";
        texte = "";
    }

    public Type getType() { return type; }
    public void setType(Type t) { type = t; }

    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }

    public String getTexte() { return texte; }
    public void setTexte (String texte) { this.texte = texte; }

    /**
     * A body such as "+Alarm report\nDetails" yields the subject "Alarm report". The leading '+'
     * is skipped, and the end comes from LCompare.plafond applied to the first newline index and
     * 80, where a -1 result means the end of the body. Bodies shorter than two characters or not
     * starting with '+' have no subject.
     */
    public String getSujet()
    {
        if (texte.length() >= 2 && texte.charAt(0) == '+')
        {
            int endLig = LCompare.plafond (texte.indexOf('\n'), 80);
            if (endLig == -1)
                endLig = texte.length();
            return texte.substring(1, endLig).trim();
        }
        else
            return "";
    }

    /**
     * Counterpart of getSujet using the same end index: with "+Alarm report\nDetails" the end
     * lands on the newline, is moved one past it, and "Details" is returned. Without a leading '+'
     * the whole body is returned unchanged.
     */
    public String getBodyText()
    {
        if (texte.length() >= 2 && texte.charAt(0) == '+')
        {
            int endLig = LCompare.plafond (texte.indexOf('\n'), 80);
            if (endLig == -1)
                endLig = texte.length();
            // Skips the newline itself without ever going past the length, so substring always
            // gets a valid start index.
            if (endLig < texte.length())
                endLig++;
            return texte.substring(endLig);
        }
        else
            return texte;
    }

    @Override
    public boolean isValid() { return (! isEmpty()); }

    /**
     * A text is empty, and thus invalid, as soon as either the title or the body is empty;
     * getVide's "---" title with an empty body therefore counts as empty.
     */
    @Override
    public boolean isEmpty()
    {
        return (titre.isEmpty() || texte.isEmpty());
    }

    /**
     * Two texts are equal when they share id, type and title; the body is not compared.
     */
    @Override
    public boolean equals (Object autre)
    {
        if (! (autre instanceof Texte))
            return false;
        if (this == autre)
            return true;

        Texte t = (Texte) autre;
        if (t.getId() != getId())
            return false;

        return (type.equals (t.getType())
                && titre.equals (t.getTitre()));
    }

    @Override
    public String toString()
    {
        return titre;
    }

    /**
     * Renvoie un texte vide
     * @param type  type de texte
     * @return  texte vide
     */
    public static Texte getVide (Type type)
    {
        // Builds a placeholder entry whose "---" title marks an empty choice; isEmpty returns true
        // for it because its body is empty.
        Texte txt = new Texte();
        txt.setType (type);
        txt.setTitre ("---");
        txt.setTexte ("");
        return txt;
    }

    /**
     * Recherche un texte par son titre dans la liste spécifiée
     * @param textes    liste de textes
     * @param titre     titre recherché
     * @return  texte (le premier) ou "???" si non trouvé
     */
    public static String findTitre (List<Texte> textes, String titre)
    {
        // Returns the body, not the Texte, of the first entry whose title matches exactly.
        for (Texte t : textes)
            if (t.titre.equals (titre))
                return t.texte;
        return "???";
    }

    /**
     * Remplace les #champs# du modèle par des valeurs réelles
     * @param trans transmetteur de news
     * @param news  news
     * @param user  utilisateur courant
     * @param html  encodage html ?
     */
    public void substituteFields (Transmetteur trans, News news, Utilisateur user, boolean html)
    {
        // Overwrites this object's body with the filled copy, so the markers that were filled are
        // no longer present after the call.
        texte = substituteFields (texte, trans, news, user, html);
    }

    public void substituteFields (Transmetteur trans, News news, Utilisateur user)
    {
        substituteFields (trans, news, user, false);
    }

    public void substFieldsHtml (Transmetteur trans, News news, Utilisateur user)
    {
        substituteFields (trans, news, user, true);
    }

    /**
     * Remplace les #champs# du modèle par des valeurs réelles
     * @param texte chaîne modèle à ajuster
     * @param trans transmetteur de news
     * @param news   news
     * @param user  utilisateur courant
     * @param html  encodage html ?
     * @return  modèle ajusté
     */
    public static String substituteFields (String texte, Transmetteur trans, News news, Utilisateur user, boolean html)
    {
        // The site comes from the transmitter and feeds the SITE_ fields and the organisation
        // lookups; without a transmitter those fields end up as empty strings.
        Site site = (trans == null) ? null : trans.getSite();
        // The alarm's demand and report acknowledgements are looked up each time an ALATRT_ field
        // is found and are kept for the remaining fields of this call.
        Acquit acqDem = null;
        Acquit acqCri = null;

        // Early exit when no marker can be present; a null template throws here.
        if (! texte.contains ("#"))
            return texte;
        // Each placeholder is handled in enum order, and replace changes every occurrence. A
        // replacement value that contains the marker of a constant declared later is filled in its
        // turn.
        for (Subst sub : Subst.values())
        {
            String rech = "#" + sub.getCode() + "#";
            if (texte.contains (rech))
            {
                // Default value: when a precondition fails, the labelled break leaves the block
                // with this empty string.
                String repl = "";
                // The label lets break jump out of the try block straight to the HTML encoding and
                // the replacement, skipping the switch.
                champ:
                try {
                    // 1. Contrôle des conditions préliminaires
                    Organisme.Type orgType = sub.getOrganismeType();
                    Organisme organisme = null;
                    // Organisation-bound fields: SITE_NOM to SITE_VIL use the site itself, while
                    // the CLIENT_, INSTAL_ and INTERV_ fields use the first organisation of the
                    // matching type attached to the site.
                    if (orgType != null)
                    {
                        if (site == null)
                            break champ; // pas de valeur -> champ remplacé par une chaîne vide
                        if (orgType == Organisme.Type.SITE) {
                            organisme = site;
                        }
                        else {
                            for (Organisme org: site.getOrganismes()) {
                                if (org.getType() == orgType) {
                                    organisme = org;
                                    break;
                                }
                            }
                            if (organisme == null)
                                break champ; // pas de valeur -> champ remplacé par une chaîne vide
                        }
                    }
                    else
                    {
                        // The other fields are gated by name prefix: SITE needs a site, TRANS a
                        // transmitter, and ALA (which also covers ALATRT) an alarm event. DAT_ and
                        // USER_ fields have no check; a null user makes the getter throw, and the
                        // catch yields "???".
                        boolean ok = true;
                        String name = sub.name();
                        if (name.startsWith("SITE") && site == null)
                            ok = false;
                        else if (name.startsWith("TRANS") && trans == null)
                            ok = false;
                        else if (sub.name().startsWith("ALA") && news == null)
                            ok = false;
                        if (! ok)
                            break champ;
                        // Scans every acknowledgement of the alarm for the demand and the report;
                        // when several share a type, the last one in the list is kept.
                        if (sub.name().startsWith("ALATRT")) {
                            for (Acquit acq: news.getListAcquit() ) {
                                if (acq.getType() == Acquit.TypeAcquit.PRESTA_DEMANDE)
                                    acqDem = acq;
                                if (acq.getType() == Acquit.TypeAcquit.PRESTA_CPT_RENDU)
                                    acqCri = acq;
                            }
                        }
                    }
                    // Any exception from a getter below, including one caused by missing nested
                    // data, is turned into "???" by the catch instead of stopping the whole
                    // substitution.
                    switch (sub)
                    {   // 2. remplacement de la chaîne de recherche par la valeur
                        case SITE_NUM: repl = site.getNumero(); break;
                        case SITE_NOM:
                        case CLIENT_NOM:
                        case INSTAL_NOM:
                        case INTERV_NOM:
                            if (organisme != null)
                                repl = organisme.getNom();
                            break;
                        case SITE_AD1:
                        case CLIENT_AD1:
                        case INSTAL_AD1:
                        case INTERV_AD1:
                            if (organisme != null)
                                repl = organisme.getAdresse().getAdresse1();
                            break;
                        case SITE_AD2:
                        case CLIENT_AD2:
                        case INSTAL_AD2:
                        case INTERV_AD2:
                            if (organisme != null)
                                repl = organisme.getAdresse().getAdresse2();
                            break;
                        case SITE_CDP:
                        case CLIENT_CDP:
                        case INSTAL_CDP:
                        case INTERV_CDP:
                            if (organisme != null)
                                repl = organisme.getAdresse().getCodePostal();
                            break;
                        case SITE_VIL:
                        case CLIENT_VIL:
                        case INSTAL_VIL:
                        case INTERV_VIL:
                            if (organisme != null)
                                repl = organisme.getAdresse().getVille();
                            break;
                        case SITE_DRC: repl = LFormatDate.fmt(28672, site.getDateRaccord()); break;
                        case SITE_CCP: repl = site.getCodeCompta(); break;
                        case SITE_CLE: repl = site.getNumCles(); break;
                        // The site's map search text is URL-encoded into a map search link; a
                        // missing value gives the literal "[non renseigné]".
                        case SITE_GPS: {
                            String maps = site.getAdresse().getMapsRecherche();
                            if (LString.isEmpty(maps))
                                repl = "[non renseigné]";
                            else
                                repl = "https://www.google.com/maps/search/?api=1&query=" + LString.encodeUrl(maps);
                            break;
                        }
                        case TRANS_NUM: repl = trans.getNumero(); break;
                        case TRANS_NOM: repl = trans.getNomSiteTrans(); break;
                        case ALARME_COD: repl = news.getCode(); break;
                        case ALARME_PRT: {
                            // Partition and zone numbers are decoded from the alarm code by the
                            // FormatCode chosen from the alarm's protocol number; any failure in
                            // that lookup ends in the catch with "???".
                            FormatCode fmt = FormatCode.get(Format.getForNumero(news.getProtocole()));
                            repl = String.valueOf (fmt.getNumPartition(news.getCode()));
                            break;
                        }
                        case ALARME_ZON: {
                            FormatCode fmz = FormatCode.get(Format.getForNumero(news.getProtocole()));
                            repl = String.valueOf (fmz.getNumZoneUser(news.getCode()));
                            break;
                        }
                        case ALARME_LIB: repl = news.getLibelleComplet(); break;
                        case ALARME_DTR: repl = LFormatDate.fmt(14336, news.getDateRecepAff()); break;
                        case ALARME_GPS:
                        {
                            // The position comes from the alarm's "geo" XML value; unlike
                            // SITE_GPS, an empty position yields "???".
                            String geo = news.getTexteXml("geo");
                            if (geo.isEmpty())
                                repl = "???";
                            else
                                repl = "https://www.google.com/maps/search/?api=1&query=" + LString.encodeUrl(geo);
                            break;
                        }

                        // Each ALATRT_ field reads either the demand or the report acknowledgement
                        // found above, and stays empty when that acknowledgement is absent.
                        case ALATRT_NPR: if (acqDem != null) repl = acqDem.getDonneesXmlAff("pnu"); break;
                        case ALATRT_ORG: if (acqDem != null) repl = acqDem.getDonneesXmlAff("org"); break;
                        case ALATRT_DEM: if (acqDem != null) repl = LFormatDate.fmt(10240, acqDem.getDate()); break;
                        case ALATRT_DOR: if (acqDem != null) repl = acqDem.getDonneesXmlAff("dem"); break;
                        case ALATRT_ARR: if (acqCri != null) repl = LFormatDate.fmt(10240, acqCri.getDateDebut()); break;
                        case ALATRT_DEP: if (acqCri != null) repl = LFormatDate.fmt(2048, acqCri.getDateFin()); break;
                        case ALATRT_CND: if (acqCri != null) repl = acqCri.getDonneesXmlAff("cnd"); break;
                        case ALATRT_INC: if (acqCri != null) repl = acqCri.getDonneesXmlAff("inc"); break;
                        case ALATRT_BON: if (acqCri != null) repl = acqCri.getDonneesXmlAff("bon"); break;
                        case ALATRT_CRI: if (acqCri != null) repl = acqCri.getCommentaire(); break;

                        case DAT_DATE: repl = LFormatDate.fmt(12288, new Date()); break;
                        case DAT_HEURE: repl = LFormatDate.fmt(2048, new Date()); break;
                        case USER_PRENOM: repl = user.getPrenom(); break;
                        case USER_NOM: repl = user.getNom(); break;
                    }
                }
                catch (Exception e) {
                    repl = "???";
                }
                // Encoding applies only to the inserted value, fallbacks included, so the
                // template's own markup is left as written.
                if (html)
                    repl = LString.text2Html(repl);
                texte = texte.replace(rech, repl);
            }
        }
        return texte;
    }

    /**
     * Ensemble des champs clés remplaçable par des valeurs réelles
     */
    public enum Subst
    {
        SITE_NUM ("SitNum", "Site - N°"),
        SITE_NOM ("SitNom", "Site - Nom"),
        SITE_AD1 ("SitAd1", "Site - Adresse 1"),
        SITE_AD2 ("SitAd2", "Site - Adresse 2"),
        SITE_CDP ("SitCdp", "Site - Code postal"),
        SITE_VIL ("SitVil", "Site - Ville"),
        SITE_DRC ("SitDrc", "Site - Date raccord."),
        SITE_CCP ("SitCcp", "Site - Code compta"),
        SITE_CLE ("SitCle", "Site - N° de clés"),
        SITE_GPS ("SitGps", "Site - Lien vers carte"),

        TRANS_NUM ("TraNum", "Trans - N°"),
        TRANS_NOM ("TraNom", "Trans - Nom (nom Site + trans)"),

        ALARME_COD ("AlaCod", "Alarme - Code Info"),
        ALARME_PRT ("AlaPrt", "Alarme - N° de partition"),
        ALARME_ZON ("AlaZon", "Alarme - N° de Zone"),
        ALARME_LIB ("AlaLib", "Alarme - Libellé complet"),
        ALARME_DTR ("AlaDtr", "Alarme - Date de traitement"),
        ALARME_GPS ("AlaGps", "Alarme - Position mobile /carte"),

        ALATRT_NPR ("AlaNpr", "Alarme - Numéro de prestation"),
        ALATRT_ORG ("TrtOrg", "Trait. - Société d'intervention"),
        ALATRT_DEM ("TrtDem", "Trait. - Heure de demande"),
        ALATRT_DOR ("TrtDor", "Trait. - Origine de la demande"),
        ALATRT_ARR ("TrtArr", "Trait. - Heure arrivée sur place"),
        ALATRT_DEP ("TrtDep", "Trait. - Heure de départ du site"),
        ALATRT_CND ("TrtCnd", "Trait. - Conditions"),
        ALATRT_INC ("TrtInc", "Trait. - Incident"),
        ALATRT_BON ("TrtBon", "Trait. - N° de bon"),
        ALATRT_CRI ("TrtCri", "Trait. - Compte-rendu"),

        CLIENT_NOM ("CliNom", "Client - Nom"),
        CLIENT_AD1 ("CliAd1", "Client - Adresse 1"),
        CLIENT_AD2 ("CliAd2", "Client - Adresse 2"),
        CLIENT_CDP ("CliCdp", "Client - Code postal"),
        CLIENT_VIL ("CliVil", "Client - Ville"),

        INSTAL_NOM ("InsNom", "Install. - Nom"),
        INSTAL_AD1 ("InsAd1", "Install. - Adresse 1"),
        INSTAL_AD2 ("InsAd2", "Install. - Adresse 2"),
        INSTAL_CDP ("InsCdp", "Install. - Code postal"),
        INSTAL_VIL ("InsVil", "Install. - Ville"),

        INTERV_NOM ("ItvNom", "Interv. - Nom"),
        INTERV_AD1 ("ItvAd1", "Interv. - Adresse 1"),
        INTERV_AD2 ("ItvAd2", "Interv. - Adresse 2"),
        INTERV_CDP ("ItvCdp", "Interv. - Code postal"),
        INTERV_VIL ("ItvVil", "Interv. - Ville"),

        DAT_DATE ("DatDat", "Date courante JJ/MM/AA"),
        DAT_HEURE ("DatHeu", "Heure courante HH:MM"),

        USER_PRENOM ("UsrPre", "Prénom de l'utilisateur courant"),
        USER_NOM ("UsrNom", "Nom de l'utilisateur courant");

        private final String code; // recherché sous la forme #code# dans le texte
        private final String libelle; // affiché à l'utilisateur
        Subst (String codeCourt, String lib) { code = codeCourt; libelle = lib; }
        public String getCode() { return code; }
        public String getLibelle() { return libelle; }

        public static Subst getFor (String code)
        {
            for (Subst s : Subst.values ())
                if (code.equals (s.code))
                    return s;
            return null;
        }

        public boolean equals (Subst s)
        { return code.equals (s.code); }

        public String toString() { return libelle; }

        /**
         * Maps a field to the organisation it reads from by ordinal range, so each group must stay
         * contiguous from _NOM to _VIL. SITE_AD2, for example, lies between SITE_NOM and SITE_VIL
         * and returns SITE. SITE_NUM and the site fields after SITE_VIL return null and are read
         * directly from the site.
         */
        public Organisme.Type getOrganismeType() {
            if (ordinal() >= SITE_NOM.ordinal() && ordinal() <= SITE_VIL.ordinal())
                return Organisme.Type.SITE;
            if (ordinal() >= CLIENT_NOM.ordinal() && ordinal() <= CLIENT_VIL.ordinal())
                return Organisme.Type.CLIENT;
            if (ordinal() >= INSTAL_NOM.ordinal() && ordinal() <= INSTAL_VIL.ordinal())
                return Organisme.Type.INSTALLATEUR;
            if (ordinal() >= INTERV_NOM.ordinal() && ordinal() <= INTERV_VIL.ordinal())
                return Organisme.Type.INTERVENANT;
            return null;
        }
    }

    /**
     * Narrower variant that fills only the site and transmitter numbers and names, the alarm code,
     * label and date, and the user names, all taken from the alarm event itself. Every other
     * marker present is replaced by an empty string, and without an alarm event even the user
     * fields become empty. No exception is caught and no HTML encoding is applied.
     */
    public void substituteFields (News news, Utilisateur user)
    {
        for (Subst sub : Subst.values())
        {
            String rech = "#" + sub.getCode() + "#";

            if (texte.contains (rech))
            {
                String repl = "";
                if (news != null) {
                    switch (sub) {
                        case SITE_NUM: repl = news.getNumeroSite(); break;
                        case SITE_NOM: repl = news.getNomSite(); break;
                        case TRANS_NUM: repl = news.getNumeroTrans(); break;
                        case TRANS_NOM: repl = news.getNomSiteTrans(); break;
                        case ALARME_COD: repl = news.getCode(); break;
                        case ALARME_LIB: repl = news.getLibelle(); break;
                        case ALARME_DTR: repl = LFormatDate.fmt(14336, news.getDateRecepAff()); break;

                        case USER_PRENOM: repl = user.getPrenom(); break;
                        case USER_NOM: repl = user.getNom(); break;
                    }
                }
                texte = texte.replace(rech, repl);
            }
        }
    }
}
