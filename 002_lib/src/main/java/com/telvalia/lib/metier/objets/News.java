/*
 * Carries one received event for display and processing: site and transmitter identities, a code,
 * reception, processing and display dates, labels, acknowledgement state, relaunch data and a free
 * text from which getTexteXml reads tagged values. Setters for the displayed strings pass them
 * through ObjetBaseId.limite with a bound of 40, and the text goes through LString.truncate with
 * 5000. Identity, ordering and equality rest on the integer id alone, which starts at -1 unless
 * given. The acknowledgement list is created lazily on first access.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.net.ProtocoleAlarm.ProtoAlarm;
import com.telvalia.lib.util.LString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News implements Comparable<News> {

	/**
	 * Placeholder that isTransExist and isCodeExist compare against, to tell whether the
	 * transmitter or the code was found.
	 */
	public static final String inconnu = "???";

	public static final String TEXTE_LIB = "lib";
	public static final String TEXTE_REF_NEWS = "news";
	public static final String TEXTE_REF_ACQ = "acq";
	public static final String TEXTE_PERIOD = "per";
	public static final String TEXTE_SUIVI = "svr";
	public static final String TEXTE_GEOLOC = "geo";
	public static final String TEXTE_CHAUFFEUR = "chf";
	public static final String TEXTE_RSI_ID = "rsi";
	public static final String TEXTE_ENREG = "enr";
	public static final String TEXTE_LDD_URL = "ldd";

	public enum AcquitAlarme {
		NON('n', "non"), MARQUE('m', "Marque"), OUI('o', "OUI"), GROUPE('g', "Groupé"), AUTO('a', "Auto."), IDENTIQUE('i', "Ident."), SUPPR('s', "Suppr.");

		private AcquitAlarme(char code, String libelle) {
			this.code = code;
			this.libelle = libelle;
		}

		private final char code;
		private final String libelle;

		/**
		 * Looks up by first character, case-sensitively; null, empty or unknown input gives OUI,
		 * so an event with no stored state counts as acknowledged.
		 */
		public static AcquitAlarme getFor(String acq) {
			if (acq == null || acq.isEmpty()) return OUI;
			for (AcquitAlarme at : values()) {
				if (at.code == acq.charAt(0)) return at;
			}
			return OUI; // Par défaut
		}

		/**
		 * Every state except NON and MARQUE counts as acknowledged, including GROUPE, IDENTIQUE
		 * and SUPPR.
		 */
		public boolean isAcquit() {
			return this != NON && this != MARQUE;
		}

		/**
		 * This is narrower than isAcquit and holds only for OUI, SUPPR and AUTO; GROUPE and
		 * IDENTIQUE are acknowledged but return false here.
		 */
		public boolean isAcquitCR() {
			return this == OUI || this == SUPPR || this == AUTO;
		}

		public char getCode() {
			return code;
		}

		public String getLibelle() {
			return libelle;
		}
	}

	private int id;
	private String numeroSite;
	private String numeroTrans;
	private String code;
	private Date dateRecep;
	private Date dateTraite;
	private Date dateAffichage;
	private String nomSite;
	private String nomTrans;
	private String libelle;
	private String complement;
	private Info.Nature nature;
	private InfoRecue.ModeRecep modeRecep; // Pour savoir si la ligne vient d'une relance ou non (cf. getCodeDisplay())
	private int numRelance; // Valide quand modeRecep == ModeRecep.RELANCE
	private AcquitAlarme acquit;
	private int priorite;
	private Blocage blocage;
	private int partition;
	private String mesure;
	private String texte;
	private int protocole;
	private int voie;
	private int ligne;
	private String appelant;
	protected ProtoAlarm.LddType lddType;

	/**
	 * Created on the first addAcquit or getListAcquit; setListAcquit may put null back, and the
	 * next getListAcquit then replaces it with a new empty list.
	 */
	private List<Acquit> listAcq;

	/**
	 * Id -1 marks an event that has not been stored yet; lddType starts at NUL rather than null.
	 */
	public News() {
		this.setId(-1);
		lddType = ProtoAlarm.LddType.NUL;
	}

	public News(int id) {
		this.setId(id);
		lddType = ProtoAlarm.LddType.NUL;
	}

	public String getCodeDisplay() {
		// Relaunched events get a leading '+': code "A12" with mode RELANCE shows as "+A12", and
		// any other mode shows "A12".
		if (modeRecep != InfoRecue.ModeRecep.RELANCE)
			return code;
		return "+" + code;
	}

	public Date getDateRecepAff() {
		// The display date wins when it is set; otherwise the reception date is used.
		return dateAffichage == null ? dateRecep : dateAffichage;
	}

	public void setNomSite(String nom) {
		this.nomSite = ObjetBaseId.limite(nom, 40);
	}

	public void setNomTrans(String nom) {
		this.nomTrans = ObjetBaseId.limite(nom, 40);
	}

	public String getNomSiteTrans() {
		return News.getNomSiteTrans(numeroSite, nomSite, nomTrans);
	}

	/**
	 * Appends the transmitter name only when both it and the site number are non-empty, adding " -
	 * " after a non-empty site name: ("12", "Depot", "Porte") gives "Depot - Porte", ("12", "",
	 * "Porte") gives "Porte", and ("", "Depot", "Porte") gives "Depot". trans and numeroSite must
	 * be non-null, and site must be too whenever that branch is taken.
	 */
	public static String getNomSiteTrans(String numeroSite, String site, String trans) {
		String nomComplet = site;
		if (!trans.isEmpty() && !numeroSite.isEmpty()) {
			if (!nomComplet.isEmpty()) nomComplet += " - ";
			nomComplet += trans;
		}
		return nomComplet;
	}

	public void setLibelle(String lib) {
		this.libelle = ObjetBaseId.limite(lib, 40);
	}

	public void setComplement(String cmp) {
		this.complement = ObjetBaseId.limite(cmp, 40);
	}

	public String getLibelleComplet() {
		// The two parts are joined with one space; a null libelle or complement appears as "null".
		return libelle + " " + complement;
	}

	public String getLibelleModeRecep() {
		// modeRecep must be set, since toString is called on it for every mode other than RELANCE;
		// a relaunch reads "Relance n°" followed by numRelance, for example "Relance n°3".
		if (modeRecep != InfoRecue.ModeRecep.RELANCE)
			return modeRecep.toString();
		return "Relance n°" + numRelance;
	}

	public String getMesure() {
		// mesure, texte and appelant read as an empty string when null, unlike the other string
		// getters.
		return mesure == null ? "" : mesure;
	}

	public void setMesure(String mes) {
		this.mesure = ObjetBaseId.limite(mes, 40);
	}

	public String getTexte() {
		return texte == null ? "" : texte;
	}

	public String getTexteXml(String balise) {
		// getTexte() turns a null text into an empty one before LString.getXMLValue looks up the
		// balise, and "" is passed as the third argument.
		return LString.getXMLValue(getTexte(), balise, "");
	}

	public void setTexte(String txt) {
		this.texte = LString.truncate(txt, 5000);
	}

	public String getVoieLigne(String nomVoie) {
		// Line numbers of zero or less are left out: ("Voie A", ligne 3) gives "Voie A (3)", while
		// ligne 0 gives "Voie A".
		if (ligne <= 0) return nomVoie;
		return nomVoie + " (" + ligne + ")";
	}

	public String getAppelant() {
		return appelant == null ? "" : appelant;
	}

	public void setAppelant(String app) {
		this.appelant = ObjetBaseId.limite(app, 40);
	}

	public boolean isTransExist() {
		// nomTrans must be set, since equals is called on it against the inconnu placeholder.
		return !getNomTrans().equals(inconnu);
	}

	public boolean isCodeExist() {
		return !getLibelle().equals(inconnu);
	}

	@Override
	public int compareTo(News nw) {
		// Orders by ascending id, computed as the difference of the two ids; equals also compares
		// only ids.
		return this.id - nw.getId();
	}

	@Override
	public boolean equals(Object nw) {
		if (!(nw instanceof News))
			return false;
		return this.id == ((News) nw).getId();
	}
	
	// Copie tout sauf l'id et la priorité
	public void copy(News src) {
		// lddType and the acknowledgement list are not copied either, and strings go through the
		// same setters, so their bounds apply again.
		setNumeroSite(src.getNumeroSite());
		setNumeroTrans(src.getNumeroTrans());
		setCode(src.getCode());
		setDateRecep(src.getDateRecep());
		setDateTraite(src.getDateTraite());
		setDateAffichage(src.getDateAffichage());
		setNomSite(src.getNomSite());
		setNomTrans(src.getNomTrans());
		setLibelle(src.getLibelle());
		setComplement(src.getComplement());
		setNature(src.getNature());
		setModeRecep(src.getModeRecep());
		setNumRelance(src.getNumRelance());
		setAcquit(src.getAcquit());
		setBlocage(src.getBlocage());
		setPartition(src.getPartition());
		setMesure(src.getMesure());
		setTexte(src.getTexte());
		setProtocole(src.getProtocole());
		setVoie(src.getVoie());
		setLigne(src.getLigne());
		setAppelant(src.getAppelant());
	}

	public void addAcquit(Acquit acq) {
		if (listAcq == null) listAcq = new ArrayList<>();
		listAcq.add(acq);
	}
	
	public void setListAcquit(List<Acquit> la) {
		listAcq = la;
	}

	public List<Acquit> getListAcquit() {
		if (listAcq == null) listAcq = new ArrayList<>();
		return listAcq;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setNumeroSite(String numeroSite) {
		this.numeroSite = numeroSite;
	}

	public String getNumeroSite() {
		return numeroSite;
	}

	public void setNumeroTrans(String numeroTrans) {
		this.numeroTrans = numeroTrans;
	}

	public String getNumeroTrans() {
		return numeroTrans;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setDateRecep(Date dateRecep) {
		this.dateRecep = dateRecep;
	}

	public Date getDateRecep() {
		return dateRecep;
	}

	public void setDateTraite(Date dateTraite) {
		this.dateTraite = dateTraite;
	}

	public Date getDateTraite() {
		return dateTraite;
	}

	public void setDateAffichage(Date dateAffichage) {
		this.dateAffichage = dateAffichage;
	}

	public Date getDateAffichage() {
		return dateAffichage;
	}

	public String getNomSite() {
		return nomSite;
	}

	public String getNomTrans() {
		return nomTrans;
	}

	public String getLibelle() {
		return libelle;
	}

	public String getComplement() {
		return complement;
	}

	public void setNature(Info.Nature nature) {
		this.nature = nature;
	}

	public Info.Nature getNature() {
		return nature;
	}

	public void setModeRecep(InfoRecue.ModeRecep modeRecep) {
		this.modeRecep = modeRecep;
	}

	public InfoRecue.ModeRecep getModeRecep() {
		return modeRecep;
	}

	public void setNumRelance(int numRelance) {
		this.numRelance = numRelance;
	}

	public int getNumRelance() {
		return numRelance;
	}

	public void setAcquit(AcquitAlarme acquit) {
		this.acquit = acquit;
	}

	public AcquitAlarme getAcquit() {
		return acquit;
	}

	public void setPriorite(int priorite) {
		this.priorite = priorite;
	}

	public int getPriorite() {
		return priorite;
	}

	public void setBlocage(Blocage blocage) {
		this.blocage = blocage;
	}

	public Blocage getBlocage() {
		return blocage;
	}

	public void setPartition(int partition) {
		this.partition = partition;
	}

	public int getPartition() {
		return partition;
	}

	public void setProtocole(int protocole) {
		this.protocole = protocole;
	}

	public int getProtocole() {
		return protocole;
	}

	public void setVoie(int voie) {
		this.voie = voie;
	}

	public int getVoie() {
		return voie;
	}

	public void setLigne(int ligne) {
		this.ligne = ligne;
	}

	public int getLigne() {
		return ligne;
	}

	public void setLddType(ProtoAlarm.LddType lddType) {
		this.lddType = lddType;
	}

	public ProtoAlarm.LddType getLddType() {
		return lddType;
	}
}
