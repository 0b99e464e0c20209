package com.telvalia.lib.metier.objets;

import com.telvalia.lib.metier.bdd.enregistreurs.EnrEtatPartition;
import com.telvalia.lib.metier.objets.Alarme.ModeAlarme;
import com.telvalia.lib.metier.objets.Chrono.Type;
import com.telvalia.lib.metier.objets.Info.Acquittement;
import com.telvalia.lib.metier.objets.Info.Inhibe;
import com.telvalia.lib.metier.objets.Info.Nature;
import com.telvalia.lib.metier.objets.Info.TypeTest;
import com.telvalia.lib.metier.objets.Transmetteur.TestRecale;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LString;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Information en cours de traitement
 */
public class InfoRecue {
	/** Info reçue */
	public static final char INFO_RECUE='-';
	/** Info reçue manuellement */
	public static final char INFO_MANUELLE='M';
	/** Info générée par le poste */
	public static final char INFO_GENEREE='G';
	/** Info générée par relance */
	public static final char INFO_RELANCE='+';
	/** Info générée par absence de CR */
	public static final char INFO_ABS_CR='C';

	/**
	 * Mode de réception des informations
	 */
	public enum ModeRecep {
		RECUE(INFO_RECUE,"Reçue"),
		MANUELLE(INFO_MANUELLE,"Manuelle"),
		GENEREE(INFO_GENEREE,"Générée"),
		RELANCE(INFO_RELANCE,"Relance"),
		ABS_CR(INFO_ABS_CR,"Abs. de CR");

		private final char code;
		private final String libelle;

		private ModeRecep(char c, String lib) {
			code = c;
			libelle=lib;
		}
		
		public char getCode() {
			return code;
		}
		
		/**
		 * Maps a stored code to its mode by its first character only; null, empty or an unknown
		 * character all fall back to RECUE, so an unrecognised code is treated as received.
		 */
		public static ModeRecep getFor (String m) {
			if (m==null ||m.isEmpty()) {
				return RECUE;
			}
			for (ModeRecep b:values()) {
				if (b.getCode() == m.charAt(0)) {
					return b;
				}
			}
			return RECUE;
		}

		public boolean isRecue() {
			return this==RECUE || this==MANUELLE;
		}
		
		/**
		 * Overloads rather than overrides Object.equals and compares codes; a null argument throws
		 * NullPointerException.
		 */
		public boolean equals(ModeRecep b) {
			return b.getCode()==code;
		}

		@Override
		public String toString() {
			return libelle;
		}
		
		/** Si l'information est différée */
		public boolean isDiffere() {
			// Same test as isRelancable: only RELANCE and ABS_CR give false, so an info generated
			// by relaunch or missing report is neither deferred again nor relaunched.
			return !( this==RELANCE || this==ABS_CR);
		}
		
		/** Si l'information est relançable */
		public boolean isRelancable() {
			return !( this==RELANCE || this==ABS_CR);
		}
	}
	
	//--Etats de supervision du téléphone 
	/**
	 * Etats de période du transmetteur
	 */
	public enum EtatPeriod {
		NORMAL('-',"Normal"),
		ABSENCE('a',"Absence"),
		INATTENDU('i',"Inattendu"),
		RETARD('r',"Retard");

		private final char code;
		private final String libelle;

		private EtatPeriod(char c,String lib) {
			code = c;
			libelle=lib;
		}

		public char getCode() {
			return code;
		}


		/**
		 * Transforme le code (premier caractère) en état de période
		 * @param eta code
		 * @return Etat
		 */
		public static EtatPeriod getFor(String eta) {
			if (eta==null || eta.isEmpty()) {
				return NORMAL;
			}
			for (EtatPeriod e:values()) {
				if (e.getCode() == eta.charAt(0)) {
					return e;
				}
			}
			return NORMAL;

		}

		@Override
		public String toString() {
			return libelle;
		}
	}


	private int newsId=-1;
	private Date dateRecep;
	/**
	 * Set once at construction, so it records when the object was created, not when the code
	 * arrived; dateRecep stays null until set.
	 */
	private final Date dateTraite;
	private Date dateAffichage;
	/** 
	 * Site concerné par l'alarme
	 */
	private String siteNum;
	private String siteNom;
	private Date siteResil;
	private int siteNumAcquit;
	
	private int transId=-1;
	private String transNum;
	private String transNom;
	private Blocage transBlocage;
	private Blocage transBlocageTempo; 
	private FormatCode transFormat;
	private int transModeleId;
	private Transmetteur.TestRecale testRecal;
	
	private int infoCodeId=-1;
	private int infoId=-1;
	private int infoPartId=-1;
	private int infoZoneId=-1;
	private String infoCodeInit;
	private String infoCodeRecu;

	private boolean infoModele;
	private String infoLibelle;
	private String infoComplement;
	private Nature infoNature;
	private Blocage infoBlocage;
	private Blocage infoBlocageTempo; 
	private Acquittement infoAcquit;
	private Acquittement acqTraite;
	private boolean infoAcquitAuto;
	private Inhibe infoInhibe;
	private int infoPriorite;
	private int infoRelance;
	private int infoDifferee;
	private int infoPartition;
	private TypeTest infoTestType;
	private int infoTestFrequence;
	private int infoTestTolerance;

	// Prise en compte de la relance
	private int infoRelanceNum;
	private boolean existTrans;
	private boolean existInfo;
	
	// Valeurs particulieres recues selon option
	private ModeRecep modeRecep;
	// Texte 
	private String texte;
	private EtatPeriod etatPeriod;
	private String mesure;
	private String appelant;
	// Voie / Ligne
	private int numVoie;
	private int numLigne;
	// calcul automatique ou recalage
	private boolean recalage;
	// Etat de la partiton si partition
	private Nature etatPartition;
	
	// Mode d'alarme
	private ModeAlarme modeAlarme;
	
	private List<Chrono> chronos;
	private Chrono chronoSuivi;
	
	// Gestion double appel : liste des plages sur l'IP
	private List<String> listCns;
	
	

	/**
	 * @param trans Numéro du transmetteur
	 * @param code Code évènement
	 * @param recep mode de réception
	 */
	public InfoRecue(String trans, String code, ModeRecep recep) {
		transNum=trans;
		infoCodeRecu=code;
		modeRecep=recep;
		transBlocage=Blocage.NON;
		modeAlarme=Alarme.ModeAlarme.NORMAL;
		etatPeriod=EtatPeriod.NORMAL;
		dateRecep=null;
		dateTraite=new LDate();
		infoComplement="";
		texte="";
		mesure="";
		testRecal=TestRecale.NON;
	}
	
	/**
	 * Fills display placeholders for an unknown transmitter and also resets every info field
	 * through setInfoExiste(false), since an info cannot exist without its transmitter. existTrans
	 * itself is not changed here.
	 */
	public void setTransNonExiste() {
		siteNum="";
		siteNom="???";
		siteNumAcquit=0;
		transNom="???";			
		siteResil=null;
		transBlocage=Blocage.NON;
		transBlocageTempo=null;
		transModeleId=-1;
		setInfoExiste(false);
	}

	/**
	 * Defaults for an unknown code: acknowledgement required, priority 5, no relaunch, no
	 * deferral, no partition.
	 */
	public void setInfoNonExiste() {
		existInfo=false;			
		infoCodeInit="";
		infoLibelle="???";
		infoComplement="";
		infoNature=Nature.DIVERS;
		infoBlocage=Blocage.NON;
		infoBlocageTempo=null;
		infoAcquit=Acquittement.OUI;
		acqTraite=Acquittement.OUI;
		infoAcquitAuto=false;
		infoInhibe=Inhibe.NON;
		infoPriorite=5;
		infoRelance=0;
		infoDifferee=0;
		infoPartition=0;
	}
	
	/**
	 * formatage du transmetteur reçu (enlève les caractères non alphanumeriques 
	 * @param num
	 * @return num sans caractères non alphanumeriques
	 */
	public static String formatRecepTra (String num) {
		int deb=0;
		int len=num.length()-1;
		
		// Forme le code numérique si pas format d'origine (Format French)
		while (deb<len && (!Character.isLetterOrDigit(num.charAt(deb)) || num.charAt(deb)=='0')) {
			deb++;				
		}
		
		int fin=len;
		while (fin>deb && !Character.isLetterOrDigit(num.charAt(fin))) {				
			fin--;
		}
		return (deb==0 && fin==len) ? num : num.substring(deb, fin+1);
	}
	
	/**
	 * formatage du code reçu. Applique seulement maintenant si le premier caractère est '0'
	 * @param cod
	 * @return
	 */
	public static String formatRecepCod (String cod) {
		int deb=0;
		if (cod.charAt(0) != '0') {
			return cod;
		}
		// Negative for codes shorter than 3 characters, so the loop does not run and the code is
		// returned whole.
		int len=cod.length()-3;
		while (deb<len && cod.charAt(deb)=='0') {
			deb++;
		}
		return cod.substring(deb);
	}
	

	/**
	 * Initialise l'id de la news d'alarme
	 * @param id id dans la BDD 
	 */
	public void setNewsId(int id) {
		newsId=id;
	}


	/**
	 * Retourne l'id de la news de départ (pour acquittement par news)
	 * @return id
	 */
	public int getNewsId() {
		return newsId;
	}


	/** Numéro du site
	 * @param num
	 */
	public void setSiteNum(String num) {
		siteNum=num;
	}
	
	/** Numéro du site
	 * @return siteNum
	 */
	public String getSiteNum() {
		return siteNum;
	}
	
	/** Nom du site
	 * @param nom
	 */
	public void setSiteNom(String nom) {
		siteNom=nom;
	}
	
	/** Nom du site
	 * @return siteNom
	 */
	public String getSiteNom() {
		return siteNom;
	}
	
	/** Résiliation du site
	 * @param date
	 */
	public void setSiteResil(Date date) {
		siteResil=date;
	}
	
	/** Retourne le numéro d'acquit du site 
	 * @return num
	 */
	public int getNumAcquit() {
		return siteNumAcquit;
	}
	
	/** 
	 * Initialise le numéro d'acquit du site
	 * @param num
	 */
	public void setNumAcquit(int num) {
		siteNumAcquit=num;
	}
	
	/**
	 * Récupère l'id du transmetteur
	 * @return id
	 */
	public int getTransId() {
		return transId;
	}


	/**
	 * Initialise l'id du transmetteur
	 * @param transId id
	 */
	public void setTransId(int transId) {
		this.transId = transId;
	}


	/** Numéro du transmetteur
	 * @param num
	 */
	public void setTransNum(String num) {
		transNum=num;
	}
	
	/** Numéro du transmetteur
	 * @return transNum
	 */
	public String getTransNum() {
		return transNum;
	}
	
	/** Nom du transmetteur
	 * @param nom
	 */
	public void setTransNom(String nom) {
		transNom=nom;
	}
	
	/** Nom du transmetteur
	 * @return transNom
	 */
	public String getTransNom() {
		return transNom;
	}
	
	/**
	 * @param mdl identifiant du modèle 
	 */
	public void setTransModele(int mdl) {
		transModeleId=mdl;
	}

	/**
	 * Récupère l'identifiant du modèle
	 * @return id
	 */
	public int getTransModele() {
		return transModeleId;
	}
	
	/**
	 * Transmetteur référence existant dans la base et correctement défini
	 * @param ex
	 */
	public void setTransExiste(boolean ex) {
		// Passing false also resets site, transmitter and info data; passing true changes only the
		// flag.
		existTrans=ex;
		if (!ex) {
			setTransNonExiste();
		}
	}
	
	/** Signale que la référence du transmetteur est existante
	 * @return ok si ref existe dans la base
	 */
	public boolean isTransExiste() {
		return existTrans;
	}
	
	/**
	 * Info existe dans la base pour la référence
	 * @param ex
	 */
	public void setInfoExiste(boolean ex) {
		// Passing false overwrites all info fields with their defaults; passing true changes only
		// the flag.
		existInfo=ex;
		if (!ex) {
			setInfoNonExiste();
		}
	}
	
	/**
	 * L'information existe pour le transmetteur reçu
	 * @return ok
	 */
	public boolean isInfoExiste() {
		return existInfo;
	}
	
	
	/**
	 * Initialise le mode d'acquittement de l'information
	 * @param acq
	 */
	public void setInfoAcquit(Acquittement acq) {
		infoAcquit=acq;
	}

	/**
	 * Indique si l'information doit être acquittée ou non : 
	 * la valeur automatique de l'option peut être forcée à différent de la configuration du poste 
	 * @return acquittement
	 */
	public Acquittement getInfoAcquit() {
		return infoAcquit;
	}
	
	// Accès pour le message
	/**
	 * si le message a déjà été acquitté manuellement : on regarde la valeur de la configuration 
	 * @return ok
	 */
	public boolean isAcquitTraite() {
		return acqTraite.isAcq();
	}

	/** * retourne le mode réel d'acquittement   */
	public Acquittement getAcquitTraite() {
		return acqTraite;
	}

	/**
	 * @param acq
	 */
	public void setAcquitTraite(Acquittement acq) {
		acqTraite=acq;
	}
	
	/**
	 * Acquittement auto : indique si l'option Acquit.Oui s'applique ou non aux alarmes différées : 
	 * si oui, l'alarme s'acquitte a sa sortie de différée
	 * @return
	 */
	public boolean getInfoAcquitAuto() {
		return infoAcquitAuto;
	}


	/**
	 * Acquittement auto : indique si l'option Acquit.Oui s'applique ou non aux alarmes différées : 
	 * si oui, l'alarme s'acquitte a sa sortie de différée
	 * @param acqAuto
	 */
	public void setInfoAcquitAuto(boolean acqAuto) {
		infoAcquitAuto=acqAuto;
	}
	
	/**
	 * Initialise le libellé de l'information : tronque le libellé à 40 caractères si nécessaire
	 * @param lib
	 */
	public void setLibelle(String lib) {
		infoLibelle=LString.truncate(lib, 40);
	}
	
	/** Libellé de l'information
	 * @return libellé
	 */
	public String getLibelle() {
		return infoLibelle;
	}
	
	/**
	 * Numéro de la zone alarmée, affiché dans le titre : tronque le complément à 40 caractères si nécessaire
	 * @param cmp
	 */
	public void setComplement(String cmp) {
		infoComplement = LString.truncate(cmp, 40);
	}
	
	/** Complément de l'information
	 * @return complément
	 */
	public String getComplement() {
		return infoComplement;
	}
	
	/**
	 * @return Libellé + complement dans le titre
	 */
	public String getLibelleComplet() {
		return infoLibelle +" " + infoComplement;
	}
	
	/** Inhibe l'information
	 * @param inh
	 */
	public void setCodeInhibe(Inhibe inh) {
		infoInhibe=inh;
	}
	
	/** Inhibe l'information
	 * @return code
	 */
	public Inhibe getCodeInhibe() {
		return infoInhibe;
	}
	
	/** Le blocage le plus contraignant entre celui du transmetteur et celui de l'information
	 * @return blocage
	 */
	public Blocage getBlocage() {
		Blocage bloTra=getBlocageActuelTrans();
		Blocage bloInf=getBlocageActuelInfo();
		return (bloTra.compareTo(bloInf) >= 0) ? bloTra : bloInf;
	}

	
	/**
	 * Intialise le mode de réception du code (mise en différée, information relancé, ...)
	 * @param mod
	 */
	public void setModeRecep(ModeRecep mod) {
		modeRecep=mod;
	}

	/**
	 * Mode de réception de l'information recue (relancée, générée...)
	 * @return type de réception
	 */
	public ModeRecep getModeRecep() {
		return modeRecep;
	}

	/**
	 * Si l'information est relancée ou non
	 * @return ok
	 */
	public boolean isRelance() {
		return modeRecep==ModeRecep.RELANCE;
	}
	
	/** Si l'information reçue
	 * @return ok
	 */
	public boolean isRecue() {
		return modeRecep==ModeRecep.RECUE || modeRecep==ModeRecep.MANUELLE;
	}
	
	/** Récupère le blocage actuel ( = transBlocageTempo si différent de null, == transBlocage sinon)
	 * @return
	 */
	public Blocage getBlocageActuelTrans() {
		return transBlocageTempo == null ? transBlocage : transBlocageTempo;
	}

	/** Blocage permanent du transmetteur
	 * @return
	 */
	public Blocage getBlocageTrans() {
		return transBlocage;
	}
	
	/**
	 * @param blo
	 */
	public void setBlocageTrans(Blocage blo) {
		transBlocage = blo;
	}

	/** Récupère le blocage actuel ( = infoBlocageTempo si différent de null, == infoBlocage sinon)
	 * @return
	 */
	public Blocage getBlocageActuelInfo() {
		return infoBlocageTempo == null ? infoBlocage : infoBlocageTempo;
	}
	
	/**
	 * Blocage permanent de l'information 
	 * @return
	 */
	public Blocage getBlocageInfo() {
		return infoBlocage;
	}

	/**
	 * @param blo
	 */
	public void setBlocageInfo(Blocage blo) {
		infoBlocage = blo;
	}
	
	/**
	 * @return Format du code reçu
	 */
	public FormatCode getFormatCode() {
		return transFormat;
	}


	/**
	 * Format du code reçu
	 * @return format
	 */
	public Format getFormat() {
		// Throws NullPointerException if setFormat has never been called.
		return transFormat.getFormat();
	}


	/** Format du code reçu
	 * @param fmt format
	 */
	public void setFormat(Format fmt) {
		transFormat=FormatCode.get(fmt);
	}


	/**
	 * Récupère la valeur du code reçu
	 * @return code
	 */
	public String getCodeRecu() {
		return infoCodeRecu;
	}


	/** 
	 * @param code Code reçu
	 */
	public void setCodeRecu(String code) {
		infoCodeRecu = code;
	}
	
	/**
	 * Récupère l'id du code
	 * @return id
	 */
	public int getCodeId() {
		return infoCodeId;
	}


	/**
	 * Initialise l'id du code
	 * @param id
	 */
	public void setCodeId(int id) {
		infoCodeId = id;
	}
	
	
	/**
	 * Id de la partition dans la base pour simulation partition
	 * @return id
	 */
	public int getPartitionId() {
		return infoPartId;
	}


	/**
	 * Initialise l'id de la partition dans la base pour la simulation de partition
	 * @param id
	 */
	public void setPartitionId(int id) {
		infoPartId = id;
	}
	
	/**
	 * Id de la zone dans la base pour simulation Cop/DET
	 * @return id
	 */
	public int getZoneId() {
		return infoZoneId;
	}


	/**
	 * Initialise l'id de la zone dans la base
	 * @param id
	 */
	public void setZoneId(int id) {
		infoZoneId = id;
	}
	
	/**
	 * Récupère l'id de l'information
	 * @return id
	 */
	public int getInfoId() {
		return infoId;
	}


	/**
	 * Initialise l'id de l'information
	 * @param id
	 */
	public void setInfoId(int id) {
		infoId = id;
	}
	

	/**
	 * Récupère le code original (modèle) de l'information
	 * @return code
	 */
	public String getCodeInit() {
		return infoCodeInit;
	}


	/** Intialise le code original (modèle) de l'information
	 * @param code
	 */
	public void setCodeInit(String code) {
		infoCodeInit=code;
	}
	
	
	/**
	 * L'information est un modèle
	 * @return ok
	 */
	public boolean isInfoModele() {
		return infoModele;
	}


	/** Le code est un modèle de recherche ou non
	 * @param mod
	 */
	public void setInfoModele(boolean mod) {
		infoModele=mod;
	}

	/**
	 * Récupère la date de réception de l'information
	 * @return date réception
	 */
	public Date getDateRecep() {
		return dateRecep;
	}


	/**
	 * Initialise la date de réception de l'information
	 * @param dtm
	 */
	public void setDateRecep(Date dtm) {
		dateRecep = dtm;
	}
	
	/**
	 * Récupère la date de traitement de l'information (création de l'objet)
	 * @return date traitement
	 */
	public Date getDateTraite() {
		return dateTraite;
	}
	
	/**
	 * Récupère la date d'affichage de l'information 
	 * @return date affichage
	 */
	public Date getDateAffichage() {
		return dateAffichage;
	}

	
	/**
	 * Initialise la date d'affichage de l'information 
	 * @param aff date affichage
	 */
	public void setDateAffichage(Date aff) {
		dateAffichage=aff;
	}
	
	/** Calcul la date d'affichage de l'information
	 * @param tempo tempo d'affichage en minutes
	 */
	public void setDelaiAffichage(int tempo) {
		dateAffichage = new Date(dateRecep.getTime()+tempo*60000L);				
	}
	
	/**
	 * Dates programmée d'affichage (si alarme différée)
	 * @param dt date d'affichage de l'alarme
	 */
	public void setDelaiAffichage(Date dt) {
		dateAffichage=dt;
	}
	
	/** Date de résiliation de l'option du transmetteur dépassée
	 * @return si résiliations dépassées
	 */
	public boolean isResilie() {
		// Without a termination date the site is never terminated; the check is against the
		// current clock on every call.
		if (siteResil == null) {
			return false;
		}
		return new Date().after(siteResil);
	}
	
	/**
	 * Récupère les données XML transférées avec l'alarme : valeurs renseignées ainsi que la mesure çalculée si nécessaire
	 * @return balises
	 */
	public String getTexte() {
		return texte;
	}
	
	/** Initialise les données XML transférées avec l'alarme : valeurs renseignées ainsi que la mesure si calculé
	 * @param txt balises
	 */
	public void setTexteXml (String txt) {
		texte = txt;
	}
	
	/** Ajoute une balise XML au texte avec la donnée (rien n'est ajouté si la valeur est vide)
	 * @param balise nom de la balise sans les <>
	 * @param value valeur à insérer
	 */
	public void addTexte(String balise, String value) {
		if (LString.isEmpty(value)) {
			return;
		}
		texte += texteXml(balise, value);
	}
	
	/** Retourne la chaine balise en XML
	 * @param balise nom de la balise sans les <>
	 * @param value valeur à écrire
	 * @return chaine XML de la balise et sa valeur
	 */
	public static String texteXml(String balise, String value) {
		return "<"+balise+">"+value+"</"+balise+">";		
	}
	
	
	/** Voie emettrice pour les Radio
	 * @return voie
	 */
	public int getVoie() {
		return numVoie;
	}
	
	/** Voie emettrice pour lesRadio
	 * @param voie
	 */
	public void setVoie(int voie) {
		numVoie=voie;
	}
	
	/** Ligne par laquelle l'alarme a été apellée
	 * @return rang
	 */
	public int getLigne() {
		return numLigne;
	}
	
	/** Ligne par laquelle l'alarme a été apellée
	 * @param lig
	 */
	public void setLigne(int lig) {
		numLigne=lig;
	}
	
	/** Partition associée au code recu
	 * @return partition
	 */
	public int getPartition() {
		return infoPartition;
	}
	
	/** Partition associée au code recu
	 * @param part
	 */
	public void setPartition(int part) {
		infoPartition=part;
	}
	
	/** Nature de l'information
	 * @return nat
	 */
	public Nature getNature() {
		return infoNature;
	}
	
	/** Nature de l'information
	 * @param nat
	 */
	public void setNature(Nature nat) {
		infoNature=nat;
	}
	
	/** Forçage du recalage
	 * @param r
	 */
	public void setRecalage(boolean r) {
		recalage=r;
	}
	
	/** Si recalage du téléphone forcé (position d'écoute différente de celle du téléphone)
	 * @return recalage forcé
	 */
	public boolean isRecalage() {
		return recalage;
	}
	
	/**
	 * Initialise la priorité de la news.
	 * @param pri priorité entre 0 et 9
	 */
	public void setPriorite(int pri) {
		// Out-of-range priorities are clamped, not rejected. Example: 12 becomes 9 and -1 becomes
		// 0.
		infoPriorite=LCompare.bornes(0, pri, 9).intValue();
	}
	

	/**
	 * Renvoie la priorité du code
	 * @return priorité entre 0 et 9
	 */
	public int getPriorite() {
		return infoPriorite;
	}
	
	/**
	 * Retourne la temporisation en minutes entre la réception du code par le poste et son affichage dans le moniteur
	 * @return tempo en minutes
	 */
	public int getDifferee() {
		return infoDifferee;
	}

	/**
	 * Initialise le délai d'affichage du code en minutes :
	 * @param dif temporisation en minutes
	 */
	public void setDifferee(int dif) {
		infoDifferee=dif;				
		if (modeAlarme==ModeAlarme.NORMAL && dif>0) {
			modeAlarme=ModeAlarme.DIFFEREE;
		}
	}
	
	/**
	 * Indique si le code est différé ou non
	 * @return différé
	 */
	public boolean isDifferee() {
		return infoDifferee>0;
	}

	/**
	 * Temporisation de la relance du code reçu : 0 si pas de relance, 1 pour une temporisation courte, 2 moyenne,
	 * 3 longue; le temps effectif dépend de la configuration du poste
	 * @return durée
	 */
	public int getRelance() {
		return infoRelance;
	}

	/**
	 * Init de la relance
	 * @param rel durée
	 */
	public void setRelance(int rel) {
		infoRelance=rel;
	}
	
	/**
	 * Indique le numéro de la relance.
	 * @return numéro de la relance
	 */
	public int getRelanceNum() {
		return infoRelanceNum;
	}

	/**
	 * @param num numéro de la relance
	 */
	public void setRelanceNum(int num) {
		infoRelanceNum=num;
	}
	
	/**
	 * Retourne le type de code de test du code reçu
	 * @return type
	 */
	public TypeTest getTestType() {
		return infoTestType;
	}

	/**
	 * Indique le type de test du code 
	 * @param typ
	 */
	public void setTestType(TypeTest typ) {
		infoTestType = typ;
	}
	
	/**
	 * Récupère la fréquence du test en minutes
	 * @return fréquence
	 */
	public int getTestFrequence() {
		return infoTestFrequence;
	}


	/**
	 * Intialise la fréquence du test en minutes
	 * @param frq
	 */
	public void setTestFrequence(int frq) {
		infoTestFrequence = frq;
	}
	

	/**
	 * Récupère la tolérance de supervision en % de la fréquence
	 * @return tolérance
	 */
	public int getTestTolerance() {
		return infoTestTolerance;
	}


	/**
	 * Initialise la tolérance du test en % de la fréquence
	 * @param tol
	 */
	public void setTestTolerance(int tol) {
		infoTestTolerance = tol;
	}

	
	/**
	 * Récupère la mesure
	 * @return mesure
	 */
	public String getMesure() {
		return mesure;
	}


	/**
	 * Intialise la mesure (couple tension/résistance remontées par le téléphone) 
	 * @param mes
	 */
	public void setMesure(String mes) {
		mesure = mes;
	}
	
	
	/**
	 * Retourne l'état de supervision du téléphone
	 * @return état
	 */
	public EtatPeriod getEtatPeriod() {
		return etatPeriod;
	}
	
	/**
	 * Initialise l'état du téléphone 
	 * @param em
	 */
	public void setEtatPeriod(EtatPeriod em) {
		etatPeriod = em;
	}
	
	
	/** Le téléphone laisse le canal libre pour le recalage 
	 * @return recalage 
	 */
	public TestRecale getTestRecale() {
		return testRecal;
	}
	
	/** signale une demande de recalage 
	 * @param recal
	 */
	public void setTestRecale(TestRecale recal) {
		testRecal=recal;
	}

	/**
	 * Retourne l'état de la partition
	  * @return état de la partition
	 * @throws SQLException  
	 */
	public Nature getEtatPartition() throws SQLException {
		if (etatPartition == null) {
			etatPartition = EnrEtatPartition.getEtat(getTransNum(),getPartition());
		}
		return etatPartition;
	}
	
	
	/**
	 * Initialise le mode de l'alarme
	 * @param mod mode de d'alarme
	 */
	public void setModeAlarme(ModeAlarme mod) {
		modeAlarme = mod;
	}

	/**
	 * Retourne le mode de l'alarme
	 * @return 
	 */
	public ModeAlarme getModeAlarme() {
		return modeAlarme;
	}
	
	/**
	 * Référence affichée si double apel
	 * @param app id service appelant
	 */
	public void setAppelant (String app) {
		appelant=app;
	}
	
	/**
	 * Apellant affiché si double appel
	 * @return app id service appelant
	 */
	public String getAppelant () {
		return appelant;
	}
	
	/** Ajoute une liste de chronos actifs à l'information 
	 * Prend note du suivi et du blocage si existant
	 * Retire de la liste les blocages temporisés dont la date n'est pas encore atteinte
	 * @param listChro
	 */
	public void setChronos(List<Chrono> listChro) {
		chronos=listChro;
		chronoSuivi=null;
		for (ListIterator<Chrono> iter=listChro.listIterator();iter.hasNext();) {
			Chrono chro=iter.next();
			//Blocages
			if (chro.getType() == Type.BLOCAGE) {
				// A numeric text is read as an epoch time in milliseconds; a blocking timer whose
				// time is still in the future is not yet active and is dropped. Text that is not a
				// number is ignored and the timer is kept.
				if (!chro.getTexte().isEmpty()) {
					// chrono temporisé? vérif de la date
					try {
						long time = Long.parseLong(chro.getTexte());
						if (new Date().before(new Date(time))) {
							iter.remove();
							continue;
						}
					} catch (Exception e) {
						// continue...					
					}
				}
				int chroCod=chro.getCodeId();
				int chroEnt=chro.getEntiteId();
				// A timer with neither a code nor an entity applies to the whole transmitter. A
				// code timer sets the info blocking only if none is set yet, while a zone timer
				// always overwrites it, so the zone takes precedence.
				if (chroCod > 0 || chroEnt > 0) {
					if (chroCod > 0 && chroCod == infoCodeId) {
						if (infoBlocageTempo == null) {
							infoBlocageTempo = Blocage.getFor(chro.getValeur());
						}
					}
					if (chroEnt > 0 && chroEnt == infoZoneId) {
						infoBlocageTempo = Blocage.getFor(chro.getValeur());
					}					
					
				} else {
					transBlocageTempo = Blocage.getFor(chro.getValeur());
				}
			}
			// suivi de l'information
			if (chro.getType() == Type.SUIVI) {
				// chrono de test : ignoré si le message n'est pas un message de suivi
				if (chro.getSousType().indexOf('T') >= 0) {
					if (!FormatSystem.isSuivi(infoCodeRecu)) {
						continue;
					}
					chronoSuivi=chro;
				}
				// chrono de marche et info de marche
				if (infoNature==Nature.MARCHE && chro.getSousType().indexOf('M') >= 0) {
					chronoSuivi=chro;
				}
				// chrono de arrêt et info de arrêt
				if (infoNature==Nature.ARRET && chro.getSousType().indexOf('A') >= 0) {
					chronoSuivi=chro;
				}
				// chrono Code et code coincide
				if (chro.getCodeId() == infoCodeId && chro.getSousType().indexOf('C') >= 0) {
					chronoSuivi=chro;
				}
				// chrono Zone et zone coincide
				if (chro.getEntiteId() == infoZoneId && chro.getSousType().indexOf('Z') >= 0) {
					chronoSuivi=chro;
				}
			}
		}
	}
	
	/**
	 * Retourne la liste des chronos actifs
	 * @return
	 */
	public List<Chrono> getChronos () {
		return chronos;
	}

	/** Recherche un chrono is un code recoit aucun message (monitoring)
	 * @param idRech identifiant du code ou de la zone
	 * @param nat état du chrono (test ou marche,...)
	 * @return chrono correspondant ou null si non trouvé
	 */
	public Chrono getChronoPeriod(int idRech, Nature nat) {
		String strNat=nat.getCodeString();
		for (Chrono chro : chronos) {
			if (chro.getType()==Type.PERIODIQUE && strNat.equals(chro.getSousType())) {
				if (nat == Nature.TEST ? idRech == chro.getCodeId() : idRech == chro.getEntiteId()) {
					return chro;
				}
			}
		}
		return null;
	}

	/** Recherche les blocages existants et les retourne (null si pas de blocage chrono trouvé) 
	 * tableau : 0 = Transmetteur, 1 = Code/zone 
	 * @return blocages
	 */
	public Blocage[] getBlocages() {
		Blocage[] blo=new Blocage[2];
		blo[1]=null;
		blo[0]=null;
		for (Chrono chro : chronos ) {
			//Blocages
			if (chro.getType() == Type.BLOCAGE) {
				int chroCod=chro.getCodeId();
				int chroEnt=chro.getEntiteId();
				if (chroCod > 0 || chroEnt > 0) {
					if (chroCod > 0 && chroCod == infoCodeId && blo[1]==null) {
						blo[1] = Blocage.getFor(chro.getValeur());
					}
					if (chroEnt > 0 && chroEnt == infoZoneId) {
						blo[1] = Blocage.getFor(chro.getValeur());
					}					
				} else {
					blo[0] = Blocage.getFor(chro.getValeur());
				}
			}
		}
		return blo;
	}
	
	/**
	 * Retourne le chrono de suivi s'il existe
	 * @return chrono ou null
	 */
	public Chrono getSuivi () {
		return chronoSuivi;
	}
	
	//----------------------- Traitement gestion double appel Media -----------------
	/**
	 * Liste des plages de connexion du poste sur l'IP
	 * @param liste
	 */
	public void setListCns (List<String> liste) {
		listCns=liste;
	}
	
	/**
	 * Retourne la liste des plages de connexion IP du poste
	 * @return liste des plages
	 */
	public List<String> getListCns () {
		// Returns a new empty list when none is set, so additions to it are not kept.
		return listCns==null ? new ArrayList<String>() : listCns;
	}
}
