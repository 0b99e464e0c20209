/*
 * Describes one logged action: its TypeAcquit kind, a one-character sub-type whose meaning depends
 * on that kind, dates, the acting login, free text and a small XML-like data string. The login is
 * copied from a static value set by setLoginUser, so that call must come before any Acquit is
 * built. Extra fields are appended with addDonneesXml and read back by tag through getDonneesXml
 * and its variants, using the short XML_ tag names. getTypeLibelle turns type and sub-type into a
 * display label through the nested enums, and fillCnsExcept builds a filled record from a
 * CnsExcept change.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.Icone;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrOrganisme;
import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LString;

import java.util.Date;

// TODO : utiliser des COLUMN Constants pour le stockage de donnees

public class Acquit extends News
{
    /*** Constantes                                                              */
    public static final String XML_DATE = "date";
    /**
     * Once written into donnees, values are found only by these exact tag names, so changing one
     * hides anything written under the old name.
     */
    public static final String XML_DATE_FIN = "datF";
    public static final String XML_NEWS_ID = "news";
    public static final String XML_ACQ_ID = "acq";      // En cas d'acquit par un autre mais avec commentaire
    public static final String XML_CODE = "cod";        // Version abregee
    public static final String XML_ZONE = "zon";        // Version abregee
    public static final String XML_ORG_ID = "ido";      // Pour les consignes
    public static final String XML_ORG_NOM = "org";     // Pour les consignes
    public static final String XML_TEXTE = "txt";       // Pour les consignes
    public static final String XML_URL = "url";         // Pour les applications UrlC
    public static final String XML_BROWSER = "brw";    // idem
    public static final String XML_RESULTAT = "rslt";   // Pour les appels
    public static final String XML_CONTACT = "ctc";     // Pour les appels
    public static final String XML_ADRESSE = "adr";     // Adresse e-mail si SousTypeApplic.LIEN
    public static final String XML_ID_ENREG = "ien";    // Pour les cons excep
    public static final String XML_NATURE = "nat";     // Pour les cons excep
	public static final String XML_PART_NUM = "ptno";
	public static final String XML_PART_NOM = "ptnm";
    public static final String XML_PRESTA_DEM_DEM = "dem";// Pour les prestations
    public static final String XML_NOMBRE = "nbr";      // Pour les post-it
    public static final String XML_PRESTA_NUMERO = "pnu";       // Pour les prestations
    public static final String XML_PRESTA_CR_NUMBON = "bon";    // Pour les prestations
    public static final String XML_PRESTA_CR_CONDITION = "cnd";    // Pour les prestations
    public static final String XML_PRESTA_CR_INCIDENT = "inc";  // Pour les prestations
    public static final String XML_CONCERNE = "conc";   // Pour les cons excep
    public static final String XML_SUR_MHS = "mhs";   // Pour les post it

    /**
     * Length caps passed to ObjetBaseId.limite by setCommentaire, setTexteMsg and addDonneesXml
     * respectively.
     */
    public static final int MAX_COMMENTAIRE = 5000;
    public static final int MAX_TEXTE = 5000;
    public static final int MAX_DONNEES = 2000;

    /*** Variables de classe                                                         */
    private static String loginUser;
    /*** Attributs                                                               */
    private int idAcquit;
    private Date date;
    private Date dateDebut;
    private Date dateFin;
    private TypeAcquit type;     // Type d'acquit
    private String sousType;       // Sous-type : type d'appel, type d'acquit, etc.
    private String login;        // Utilisateur acquitteur
    private TypeConsigne consigneType;   // Uniquement pour les consignes
    private String consigneTexte;        // Uniquement pour les consignes + auto appel / idem
    private String donnees;
    private String commentaire;
    private String textMsg;  // Texte du msg envoye si type=APPEL || Resultat de l'appel

    /*** Methodes de classe                                                           */
    public static void setLoginUser(String login)
    {
        // Shared by every Acquit created after this call; instances built earlier keep the login
        // they already copied.
        loginUser = login;
    }

    /*** Constructeur                                                               */
    public Acquit()
    {
        // idAcquit stays -1 until setIdAcquit assigns one, and donnees stays null until the first
        // addDonneesXml. consigneTexte and textMsg start null, which their getters turn into "".
        idAcquit = -1;  consigneType = TypeConsigne.DIVERS;
        sousType =  "";  date = new LDate();  dateDebut = null;  dateFin = null;  
		donnees = null; // Initialise si besoin dans addDonneesXml
        commentaire = "";
        
        // Copied only here, so a later setLoginUser does not change existing instances; setLogin
        // overrides it per instance.
        login = loginUser; // Initial = en local. Peut etre modifie par load si les acquits viennent d'ailleurs...
    }
    /**
     * Each overload chains down to the no-argument constructor first, so the defaults are in place
     * before type and sub-type are set; the char form stores the character as a one-character
     * string.
     */
    public Acquit(TypeAcquit t) { this(); setType(t); }
    public Acquit(TypeAcquit t, String sstp) { this(t);  setSousType(sstp); }
    public Acquit(TypeAcquit t, char sstp) { this(t);  setSousType(sstp); }

    /*** Gestion des donnees membres                                                */
    public int getIdAcquit() { return idAcquit; }
    public void setIdAcquit(int id) { idAcquit = id; }
    public Date getDate() { return date; }
    public void setDate(Date dt) { date = dt; }
    public void setDate() { date = new LDate(); }
    public Date getDateDebut() { return dateDebut; }
    public void setDateDebut(Date date) { dateDebut = date; }
    public Date getDateFin() { return dateFin; }
    public void setDateFin(Date date) { dateFin = date; }
    public TypeAcquit getType() { return type; }
    public void setType(TypeAcquit tp) { type = tp;  }
    public String getSousType() { return sousType; }
    public void setSousType(String sstp) { sousType = sstp; }
    public void setSousType(char sstp) { sousType = String.valueOf(sstp); }
	public String getTypeLibelle() { return getTypeLibelle(type, sousType); }
	/**
	 * Starts from the type's label and refines it from sousType. A null type throws before the
	 * try. A NullPointerException or StringIndexOutOfBoundsException inside the lookups, such as a
	 * null sousType for BLOCAGE, is caught below, keeping the label built so far with " ???"
	 * appended.
	 */
	public static String getTypeLibelle(TypeAcquit type, String sousType)
	{
		String lib = type.toString();
        try
		{
            switch(type)
            {
                case BLOCAGE:
                    // With fewer than two characters the label becomes "Fin de Blocage". The whole
                    // string is then looked up in AcquitBlocage.SousType and appended when found.
                    // With two or more characters, the part after the first is also read as a
                    // Blocage, whose label is appended unless it is BLOQUE.
                    if(sousType.length()<2) lib = "Fin de Blocage";
                    AcquitBlocage.SousType ssType = AcquitBlocage.SousType.getFor(sousType);
                    if(ssType!=null) lib += " " + ssType;
                    if(sousType.length()>=2)
                    {
                        Blocage blo = Blocage.getFor(sousType.substring(1));
                        if(blo!=Blocage.BLOQUE) lib += " : " + blo.toString();
                    }
                    break;
                case CONS_EXCEPT:
                    TypeModif tm = TypeModif.getFor(sousType);
                    // TypeModif.getFor falls back to CREATION, so a missing or unknown code gives
                    // the plain label; "M" gives "Modification Consigne except.".
                    if(tm!=TypeModif.CREATION) lib = tm.toString()+ " " + lib;
                    break;
                case APPEL:
                case ENVOI_MESSAGE:
                    // SousTypeAppel.getFor never returns null, so an unknown code still adds "
                    // (???)"; APPEL with "S" gives "Appel téléphonique (S.M.S)".
                    SousTypeAppel ssApp = SousTypeAppel.getFor(sousType);
                    if(ssApp!=null) lib += " (" + ssApp + ")";
                    break;
                case PRESTA_DEMANDE:
                case PRESTA_ANNULATION:
                case PRESTA_CPT_RENDU:
                    // These lookups return null for unknown codes, and the label is then left
                    // without a parenthesis.
                    SousTypePresta ssPre = SousTypePresta.getFor(sousType);
                    if(ssPre!=null) lib += " (" + ssPre + ")";
                    break;
                case MODIF_GENEREE:
                case SUPPR_GENEREE:
                    SousTypeModifGen ssGen = SousTypeModifGen.getFor(sousType);
                    if(ssGen!=null) lib += " (" + ssGen + ")";
                    break;
                case ACQUITTEMENT:
                    SousTypeAcquit ssAcq = SousTypeAcquit.getFor(sousType);
                    if(ssAcq!=null) lib += " (" + ssAcq + ")";
                    break;
            }
		}
		catch(NullPointerException |StringIndexOutOfBoundsException e)
		{
			// On laisse le type tel quel
            lib += " ???";
		}

		return lib;
	}
	public String getLogin() { return login; }
	public void setLogin(String lgn) { login = lgn; }
    public TypeConsigne getConsigneType() { return consigneType; }
    public void setConsigneType(TypeConsigne tc) { consigneType = tc; }
    public String getConsigneTexte() { return consigneTexte == null ? "" : consigneTexte; }
    /**
     * Passed to ObjetBaseId.limite with 45, a much smaller cap than the other text fields.
     */
    public void setConsigneTexte(String texte) { consigneTexte = ObjetBaseId.limite(texte, 45); }
    public String getDonnees() { return donnees; }
    public void setDonnees(String data) { donnees = data;  }
    public String getDonneesXml(String field) { return LString.getXMLValue(donnees, field); } // null si absent
    public String getDonneesXmlAff(String field)
    {
        // Display form: an absent tag gives "" rather than null.
        String data = getDonneesXml(field);
        return data==null ? "" : data;
    }
    public Date getDonneesXmlDate(String field)
    {
        final String data = getDonneesXml(field);
        if(data == null) return null;
        // Expects the text form produced by Enreg.date2str, as written by fillCnsExcept.
        return Enreg.str2date(data);
    }
    public void addDonneesXml(String field, Object data)
    {
        // A null value adds nothing; the first call turns a null donnees into "" so that the
        // concatenation below does not start with the text "null".
        if(data==null) return;
        if(donnees==null) donnees = "";
        // Once donnees is longer than 1990 characters (MAX_DONNEES - 10), further fields are
        // dropped whole rather than appended.
        if(donnees.length()>MAX_DONNEES-10) return;   // Blindage
        String value = data.toString();
		value = value.replace("<", "&lt;").replace(">", "&gt;");  // Detournement du '<' et du '>' pour empecher l'injection de XML
        // Example: field XML_NOMBRE with data 3 appends "<nbr>3</nbr>", and a value "a<b" is
        // stored as "a&lt;b"; the whole string is then passed to ObjetBaseId.limite with
        // MAX_DONNEES.
        donnees += "<" + field + ">" + value + "</" + field + ">";
        donnees = ObjetBaseId.limite(donnees, MAX_DONNEES);
    }
	public String getCommentaire() { return commentaire==null ? "" : commentaire; }
	public void setCommentaire(String cpt) { commentaire = ObjetBaseId.limite(cpt, MAX_COMMENTAIRE); }
	public String getTexteMsg() { return textMsg==null ? "" : textMsg; }
	public void setTexteMsg(String txt) { textMsg = ObjetBaseId.limite(txt, MAX_TEXTE); }

    /*** Outils                                                               */
    public int compareTo(Acquit acq)
    {
        // Orders by idAcquit: negative when this id is smaller, zero when the ids are equal.
        return idAcquit - acq.getIdAcquit();
    }
    public boolean equals(Acquit acq)
    {
        // Compares ids only, so two records that both still hold the default -1 count as equal.
        return acq!=null && idAcquit == acq.getIdAcquit();
    }

	/*** Outils statiques                                                          */
	public static Acquit fillCnsExcept(CnsExcept cns, TypeModif typMod)
	{
		// The sub-type is the TypeModif code (C, M or S), the period and text come from the
		// CnsExcept, and for an ORGANISME instruction the organisation is loaded by id so that its
		// id and name can be added.
		final CnsExcept.TypeCns typCns = cns.getType();
		final Acquit acq = new Acquit(Acquit.TypeAcquit.CONS_EXCEPT, typMod.getCode());
		acq.addDonneesXml(Acquit.XML_CONCERNE, typCns.getCode());
        acq.addDonneesXml(Acquit.XML_DATE, Enreg.date2str(cns.getDebut()));
        acq.addDonneesXml(Acquit.XML_DATE_FIN, Enreg.date2str(cns.getFin()));
		acq.setTexteMsg(cns.getTexte());
		if(typCns == CnsExcept.TypeCns.ORGANISME)
		{
			final Organisme org = new Organisme(cns.getFrOrganisme());
			// A failed load is swallowed, so the record is still returned, only without one or
			// both organisation tags.
			try
			{
				EnrOrganisme.charger(org);
				acq.addDonneesXml(Acquit.XML_ORG_ID, String.valueOf(org.getId()));
				acq.addDonneesXml(Acquit.XML_ORG_NOM, org.getNom());
			}
			catch(Exception ignored) {}
		}
		return acq;
	}

    /*** Enumerations                                                          */
    public enum TypeAcquit
    {
        /**
         * Each constant's char is the code for the type. getFor compares only the first character
         * and is case-sensitive, so 'I' and 'i', or 'N' and 'n', are distinct types.
         */
        PRISE_EN_COMPTE('@', "Prise en compte"),
        APPEL('A', "Appel téléphonique"),
        ATTENTE('B', "Mise en attente"),
        RAPPEL('C', "Mise en rappel"),
        ACQUITTEMENT('D', "Acquittement"),
        HORAIRE_EXCEPT('F', "Horaire exceptionnel"),
        BLOCAGE('G', "Blocage"),
        MODIF_ACQUIT('H', "Modif. acquitt. info"),
        MODIF_GENEREE('I', "Modif. info en attente"),
        SUPPR_GENEREE('i', "Suppr. info en attente"),
        MANUELLE('K', "Saisie manuelle"),
        CONS_EXCEPT('L', "Consigne except."),
        APPLIC_CONSIGNE('M', "Application consigne"),
        PRESTA_DEMANDE('N', "Demande prestation"),
        PRESTA_ANNULATION('n', "Annulation prestation"),
        PRESTA_CPT_RENDU('P', "Compte-rendu prestation"),
        ENVOI_MESSAGE('Q', "Envoi d'un message"),
		ENVOI_TELECMD('R', "Envoi télécommande"),
        CHANGEMENT_ETAT('S', "Changement Etat"),
        COND_PART('T', "Condition particulière"),
        COMMENTAIRE('U', "Commentaire"),
        SUIVI_RECEPTION('V', "Suivi de réception"),
        POSTIT_INIT('Z', "Post-It d'init.");

        private final char code;
        private final String libelle;
        TypeAcquit(char c, String lib) { code = c; libelle = lib; }
        public char getCode() { return code; }
        public static TypeAcquit getFor(String str)
        {
            // Null or empty input, like an unknown code, gives null, so callers must handle a
            // missing type.
            if(str==null || str.length()<1) return null;
            for(TypeAcquit t : values()) if(t.getCode() == str.charAt(0)) return t;
            return null;
        }
        public boolean isPresta()
        {
            return this==PRESTA_DEMANDE || this==PRESTA_ANNULATION || this==PRESTA_CPT_RENDU;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum TypeModif
    {
        /**
         * Codes are the first letter of each constant name (C, M, S), so renaming a constant
         * changes its code, and first letters must stay distinct for getFor to tell them apart.
         */
        CREATION("Création"),
        MODIF("Modification"),
        SUPPRESSION("Suppression");

        private final String libelle;
        TypeModif(String lib) { libelle = lib; }
        public char getCode() { return name().charAt(0); }
        public static TypeModif getFor(String str)
        {
            // Anything unrecognised, including null, counts as a creation.
            if(str==null || str.length()<1) return CREATION;
            for(TypeModif t : values()) if(t.getCode() == str.charAt(0)) return t;
            return CREATION;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum SousTypeAcquit
    {
        /**
         * Codes are the first letters of the names: S, M, I, G and A.
         */
        SUPPRESSION("Suppression"),
        MANUEL("Manuel"),
        IDENTIQUE("Identique"),
        GROUPE("Groupé"),
        AUTO("Automatique");

        private final String libelle;
        SousTypeAcquit(String lib) { libelle = lib; }
        public char getCode() { return name().charAt(0); }
        public static SousTypeAcquit getFor(String str)
        {
            if(str==null || str.length()<1) return null;
            for(SousTypeAcquit t : values()) if(t.getCode() == str.charAt(0)) return t;
            return null;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum SousTypeAppel
    {
        TELEPHONE("Téléphone", "N° Tél."),
        SMS("S.M.S", "N° Tél."),
        MAIL("Mail", "Adresse"),
        INCONNU("???", "???");

        private final String libelle;
        private final String adresse;
        SousTypeAppel(String lib, String adr) { libelle = lib; adresse = adr; }
        public char getCode() { return name().charAt(0); }
        public static SousTypeAppel getFor(String str)
        {
            // Never returns null: unknown or empty input gives INCONNU.
            if(str==null || str.length()<1) return INCONNU;
            for(SousTypeAppel t : values()) if(t.getCode() == str.charAt(0)) return t;
            return INCONNU;
        }
        @Override
        public String toString() { return libelle; }
        public String getAdresse() { return adresse; }
    }

    public enum SousTypePresta
    {
        /**
         * Codes I, R and G come from the names. Each constant ties together the Texte types for
         * request, report and cancellation, and a parameter name returned by getParamDelai.
         */
        INTERVENTION("Intervention", Texte.Type.DEMANDE_INTERV, Texte.Type.CR_INTERV, Texte.Type.ANNUL_INTERV, "adm.DelaiCRI"),
        RONDE("Ronde", Texte.Type.DEMANDE_RONDE, Texte.Type.CR_RONDE, Texte.Type.ANNUL_RONDE, "adm.DelaiCRR"),
        GARDIENNAGE("Gardiennage", Texte.Type.DEMANDE_GARD, Texte.Type.CR_GARD, Texte.Type.ANNUL_GARD, "adm.DelaiCRG");

        private final String libelle;
        private final Texte.Type texteDem;
        private final Texte.Type texteCR;
        private final Texte.Type annul;
        private final String paramDelai;
        SousTypePresta(String lib, Texte.Type dem, Texte.Type cr, Texte.Type ann, String param)
        {
            // The fields are assigned in a different order from the parameters, so the second,
            // third and fourth arguments go to texteDem, texteCR and annul respectively.
            libelle = lib; texteDem = dem; annul = ann; texteCR = cr; paramDelai = param;
        }
        public char getCode() { return name().charAt(0); }
        public static SousTypePresta getFor(String str)
        {
            if(str==null || str.length()<1) return null;
            for(SousTypePresta t : values()) if(t.getCode() == str.charAt(0)) return t;
            return null;
        }
        @Override
        public String toString() { return libelle; }
        public Texte.Type getTexteTypeDemande() { return texteDem; }
        public Texte.Type getTexteTypeCR() { return texteCR; }
        public Texte.Type getTexteAnnul() { return annul; }
        public String getParamDelai() { return paramDelai; }
        public Icone getIcon()
        {
            // INTERVENTION, and any constant added later, falls through to the default icon.
            switch(this)
            {
                case RONDE : return Icone.ACTION_RONDE;
                case GARDIENNAGE : return Icone.ACTION_GARDIENNAGE;
                default : return Icone.ACTION_INTERVENTION;
            }
        }
    }

    public enum SousTypeModifGen
    {
        /**
         * Codes here are explicit rather than taken from names, so constants can be renamed
         * freely; RELANCE's initial R is already RAPPEL's code, and RELANCE has '+' instead.
         */
        DIFFEREE('D', "Différée"),
        RAPPEL('R', "Rappel"),
        RELANCE('+', "Relance"),
        HOR_EXP('H', "Horaire exceptionnel"),
        BLOCAGE('B', "Blocage temporaire"),
        SUIVI('S', "Suivi réception");

        private final char code;
        private final String libelle;
        SousTypeModifGen(char c, String lib) { code = c; libelle = lib; }
        public char getCode() { return code; }
        public static SousTypeModifGen getFor(String str)
        {
            if(str==null || str.length()<1) return null;
            for(SousTypeModifGen t : values()) if(t.getCode() == str.charAt(0)) return t;
            return null;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum SousTypeApplic
    {
        /**
         * Only 'C' and 'L' are recognised; getFor returns null for anything else.
         */
        CONSIGNE('C', "Consigne"),
        LIEN('L', "Lien hypertexte");

        private final char code;
        private final String libelle;
        SousTypeApplic(char c, String lib) { code = c; libelle = lib; }
        public char getCode() { return code; }
        public static SousTypeApplic getFor(String str)
        {
            if(str==null || str.length()<1) return null;
            for(SousTypeApplic t : values()) if(t.getCode() == str.charAt(0)) return t;
            return null;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum TypeConsigne
    {
        /**
         * getFor falls back to DIVERS for null, empty or unknown input, which matches the
         * constructor's default consigneType.
         */
        DIVERS('-', "Divers"),
        ALARME('A', "Alarme"),
        GEN_SITE('S', "Générale Site"),
        GEN_CLIENT('C', "Générale Client"),
        GEN_INSTALL('N', "Générale Installateur"),
        GEN_INTERV('V', "Générale Intervenant"),
        EXCEP_CLIENT('c', "Exceptionnelle Client"),
        EXCEP_SITE('s', "Exceptionnelle Site"),
        EXCEP_TRANS('t', "Exceptionnelle Trans"),
        EXCEP_INFO('i', "Exceptionnelle Info");

        private final char code;
        private final String libelle;
        TypeConsigne(char c, String lib) { code = c; libelle = lib; }
        public char getCode() { return code; }
        public static TypeConsigne getFor(String str)
        {
            if(str==null || str.length()<1) return DIVERS;
            for(TypeConsigne t : values()) if(t.getCode() == str.charAt(0)) return t;
            return DIVERS;
        }
        @Override
        public String toString() { return libelle; }
    }

    public enum TypePrestaDemandeur
    {
        /**
         * Carries no code, so only its name() or ordinal can identify a constant.
         */
        CONSIGNE,
        CLIENT,
        PRESTATAIRE,
        AUTRE;

        @Override
        public String toString()
        {
            switch (this)
            {
                case CONSIGNE: return "Selon consignes";
                case CLIENT: return "Client";
                case PRESTATAIRE: return "Prestataire";
                case AUTRE: return "Autre";
                default: return "WTF?!";
            }
        }
    }
}
