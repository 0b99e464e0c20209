package com.telvalia.lib.metier.objets;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrTransmetteur;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe de base pour gérer un transmetteur Contient les infos ainsi que les
 * plans personnalisés à afficher
 *
 */
public class Transmetteur extends ObjetBaseId {

	/** Numéro de transmetteur spécifique ATLANT */
	public static final String TRA_ATLANT = "ATLANT";
	/** Numéro de transmetteur spécifique GLOBAL (infos communes) */
	public static final String TRA_GLOBAL = "GLOBAL";
	/** Numéro de transmetteur spécifique ENREG */
	public static final String TRA_ENREG = "ENREG";
	/** Numéro de transmetteur spécifique FRONTAL */
	public static final String TRA_FRONTAL = "FRONTAL";

	/** Etat transmetteur modèle */
	public static enum Modele {
		/** Etat transmetteur normal (ni copie mais ni modèle) */
		NON('n'),
		/** Transmetteur modèle */
		MODELE('o'),
		/** Transmetteur modèle système */
		SYSTEME('S');
		private final char code;

		private Modele(char c) {
			this.code = c;
		}

		public char getCode() {
			return code;
		}

		/**
		 * Obtient l'état à partir de son code en BDD
		 * 
		 * @param code
		 *            code lu en BDD
		 * @return état de modèle
		 */
		public static Modele getFor(String code) {
			// Null or empty code falls back to NON; only the first character is compared, so "oui"
			// maps to MODELE.
			if (code == null || code.length() < 1) {
				return NON;
			}
			for (Modele mdl : Modele.values()) {
				if (mdl.getCode() == code.charAt(0)) {
					return mdl;
				}
			}
			// Unknown codes also map to NON rather than failing, so a bad database value reads as
			// a normal transmitter.
			return NON;
		}
	};

	/** Etat des tests dans les infos du transmetteur */
	public static enum TestRecale {
		/** Pas de test dans les infos */
		NON('-'),
		/** Uniquement fil tests mises en marche */
		MISE_MARCHE('M'),
		/** Toutes les infos réceptionnées */
		TOUTE_INFO('T');
		private final char code;

		private TestRecale(char c) {
			this.code = c;
		}

		public char getCode() {
			return code;
		}

		/**
		 * Obtient l'état à partir de son code en BDD
		 * 
		 * @param code
		 *            code lu en BDD
		 * @return état de test
		 */
		public static TestRecale getFor(String code) {
			// Same fallback as Modele: null, empty or unknown first character gives NON.
			if (code == null || code.length() < 1) {
				return NON;
			}
			for (TestRecale tr : TestRecale.values()) {
				if (tr.getCode() == code.charAt(0)) {
					return tr;
				}
			}
			return NON;
		}

		/**
		 * Obtient l'état à partir du type de test d'une info
		 * 
		 * @param typ
		 *            type de test de l'info
		 * @return état de test
		 */
		public static TestRecale getFor(Info.TypeTest typ) {
			// INHIBE_REC_MES is the only test type that yields MISE_MARCHE; RECALE and
			// INHIBE_RECALE yield TOUTE_INFO, anything else NON.
			if (typ == Info.TypeTest.INHIBE_REC_MES) {
				return MISE_MARCHE;
			}
			if (typ == Info.TypeTest.RECALE || typ == Info.TypeTest.INHIBE_RECALE) {
				return TOUTE_INFO;
			}
			return NON;
		}
	};

	/** Numéro de transmetteur */
	private String numero;
	/** Nom du transmetteur */
	private String nom;
	/** Site/Client/Affectation du transmetteur */
	private Site site;
	/** Etat modèle du transmetteur */
	private Modele modele;
	/** Protocole de réception du transmetteur */
	private Protocole protocole;
	/** Informations reconnues par le transmetteur */
	private List<Code> codes;
	/** Transmetteur modèle éventuel */
	private Transmetteur transModel;
	/** Entités et leur positions sur le plan */
	private List<TransEntite> entites;
	/** Différents plans transmetteurs sauvegardés */
	private List<Plan> plans;
	/** Consignes standards transmetteur */
	private PageConsigne cnsStandard;
	/** Blocage transmetteur/utilisateur */
	private Blocage blocage;
	/** Etat des tests dans les infos */
	private TestRecale testRecale;

	/** Id du transmetteur de fusion */
	private int transFusion;

	/** Constructeur vide */
	public Transmetteur() {
		super();
		// Every constructor goes through initEmpty, so numero, nom, site, protocole and the lists
		// are never null after construction.
		initEmpty();
	}

	/**
	 * Constructeur à partir de l'id
	 * 
	 * @param id
	 *            id transmetteur en BDD
	 */
	public Transmetteur(int id) {
		super(id);
		initEmpty();
	}

	/**
	 * Constructeur avec site d'affectation
	 * 
	 * @param site
	 *            site d'affectation
	 */
	public Transmetteur(Site site) {
		this();
		// Runs after this(), so it replaces the empty Site created by initEmpty; passing null
		// leaves site null.
		this.site = site;
	}

	private void initEmpty() {
		// paramètres de base
		numero = "";
		nom = "";
		site = new Site();

		// Le protocole du transmetteur
		modele = Modele.NON;
		protocole = new Protocole();
		// Les infos reconnues par le transmetteur
		codes = new LinkedList<>();
		// Les entités
		entites = new LinkedList<>();
		// Les éventuels blocages
		blocage = Blocage.NON;

		// Les entités avec leur positions sur les plans
		plans = new ArrayList<>(0);

		// Tests
		setTestRecale(TestRecale.NON);

		// Left null on purpose: getCnsStandard(boolean) creates it lazily and can fall back to the
		// model transmitter's.
		cnsStandard = null; // créée à la première demande
	}

	/*
	 * 
	 * --------------------------------------------------------------------------
	 * ---- ---- NUMERO ----
	 * --------------------------------------------------------------------------
	 * ----
	 */
	/**
	 * Obtient le numéro de transmetteur.
	 * 
	 * @return le numéro de transmetteur.
	 */
	public String getNumero() {
		return numero;
	}

	/**
	 * fixe le numéro de transmetteur.
	 * 
	 * @param numero
	 *            le numero de transmetteur à définir.
	 */
	public void setNumero(String numero) {
		this.numero = numero;
	}

	/**
	 * @return the blocage
	 */
	public Blocage getBlocage() {
		return blocage;
	}

	/**
	 * @param blocage
	 *            the blocage to set
	 */
	public void setBlocage(Blocage blocage) {
		this.blocage = blocage;
	}

	/**
	 * Normalise le numéro de transmetteur<br>
	 * Supprime les zéros non significatifs à gauche sous certaines conditions.
	 * 
	 * @param num
	 *            le numéro de transmetteur non normalisé
	 * @return le numéro formaté
	 */
	public static String formatNumero(String num) {
		return formatNumero(num, true);
	}

	/**
	 * Normalisation du numéro transmetteur (majuscules, caractères non
	 * alphanumériques ASCII supprimés ou remplacés par '?')
	 * 
	 * @param num
	 *            numéro transmetteur à normaliser
	 * @param supprimerZero
	 *            : si les caractères invalides doivent être supprimés
	 * @return le numéro normalisé
	 */
	public static String formatNumero(String num, boolean supprimerZero) {
		// Null or empty input is returned unchanged, so null stays null and never becomes "0".
		if (LString.isEmpty(num)) {
			return num;
		}
		char tab[] = num.toCharArray();
		int i = 0;
		int len;
		int idp;
		// les zéros à gauche sont à supprimer
		boolean zeroAdelG = true;

		// Supprime les zéros de tête en gardant au moins un caractère
		while (tab[i] == '0' && i < tab.length - 1) {
			i++;
		}
		if (i != 0) {
			tab = Arrays.copyOfRange(tab, i, tab.length);
		}
		len = tab.length;
		// Compte des lettres en tête
		for (i = 0, idp = 0; i < len; i++) {
			if (Character.isLetter(tab[i])) {
				idp++;
				continue;
			}
			break;
		}
		// Au plus 2 lettres suivies d'un nombre : la suppression est possible
		zeroAdelG = (idp <= 2 && idp != len && LUty.convExactNumber(new String(Arrays.copyOfRange(tab, i, tab.length))) != -1);

		// Caractères non ASCII ou non alphanumériques supprimés ou remplacés
		for (i = 0; i < len; i++) {
			char c = tab[i];
			boolean modif = false;
			// With supprimerZero false, invalid characters become '?' instead of being removed;
			// qualifying zeros are still removed.
			boolean supp = supprimerZero;
			//
			// Seuls minuscule, majuscule et chiffre tolérés sinon remplacé
			// par '?'
			if (Character.isLetterOrDigit(c) && c <= 127) {
				/// Minuscule ou majuscule
				if (Character.isLetter(c)) {
					if (Character.isLowerCase(c)) {
						tab[i] = Character.toUpperCase(c);
					}
				}
				else {
					if (c == '0') {
						// zeroAdelG stays true only until the first non-zero digit or invalid
						// character, so only zeros before that point are dropped, e.g. "A0012"
						// becomes "A12".
						if (zeroAdelG) {
							modif = true;
							supp = true;
						}
					} else if (Character.isDigit(c)) {
						// Pour zéro à gauche : un chiffre différent de 0 ->
						// stoppe suppression
						zeroAdelG = false;
					}
				}
			} else {
				modif = true;
				zeroAdelG = false;
			}
			if (modif) {
				if (supp) {
					// Supprimer et revient à l'élément précédent
					len--;
					// supprime le caractère à supprimer
					if (len - i >= 0) {
						// Shifts the tail left over the removed character; i-- then re-examines
						// the character that moved into slot i.
						System.arraycopy(tab, i + 1, tab, i, len - i);
					}
					i--;
				} else {
					// Si pas de suppression -> on remplace par '?'
					tab[i] = '?';
				}
			}
		}
		String retval = new String(Arrays.copyOf(tab, len));
		// If everything was stripped, "0" is returned so the result is never empty.
		if (retval.isEmpty()) {
			retval = "0";
		}
		return retval;
	}

	/**
	 * Différence entre 2 avec un standard (comme String)
	 * 
	 * @param deb
	 *            début de plage
	 * @param fin
	 *            fin de plage
	 * @return le résultat
	 */
	public static int compare(String deb, String fin) {
		// On met tout à 10 car et on ajuste avec compareTo
		String l0deb = LString.adjustLeft0(deb, 10);
		// Both bounds are left-padded with zeros to 10 characters so that "9" sorts before "10"
		// under plain string comparison.
		String l0fin = LString.adjustLeft0(fin, 10);
		return l0deb.compareTo(l0fin);
	}

	/**
	 * Obtient le site de l'objet métier.
	 * 
	 * @return le site.
	 */
	public Site getSite() {
		return site;
	}

	/**
	 * Fixe le site d'affectation de l'association.
	 * 
	 * @param site
	 *            site de l'association.
	 */
	public void setSite(Site site) {
		this.site = site;
	}

	/**
	 * Obtient le protocole.
	 * 
	 * @return le protocole.
	 */
	public Protocole getProtocole() {
		return protocole;
	}

	public FormatCode getFormatCode() {
		return protocole.getFormatCode();
	}

	/**
	 * Fixe le protocole du transmetteur.
	 * 
	 * @param protocole
	 *            protocole de l'association.
	 * @throws ExceptionValeurInvalide
	 *             : pas de protocole.
	 */
	public void setProtocole(Protocole protocole) throws ExceptionValeurInvalide {
		// A null protocol is rejected, which keeps the rule that protocole is never null and lets
		// isValid call it directly.
		if (protocole == null) {
			throw new ExceptionValeurInvalide();
		}
		this.protocole = protocole;
	}

	/**
	 * Ajoute un code information au transmetteur.
	 * 
	 * @param ii
	 *            le code information à associer au transmetteur.
	 */
	public void addCode(Code ii) {
		// Null and duplicates (by Code.equals) are ignored; the back link to this transmitter is
		// only set on a real add.
		if (ii == null || codes.contains(ii)) {
			return;
		}
		codes.add(ii);
		ii.setTransmetteur(this);
	}

	/**
	 * Supprime un code information du transmetteur.
	 * 
	 * @param code
	 *            le code information à supprimer.
	 */
	public void removeCode(Code code) {
		codes.remove(code);
	}

	/**
	 * Fixe la liste des infos code affectées au transmetteur.
	 * 
	 * @param codes
	 *            la liste des infos code.
	 */
	public void setCodes(List<Code> codes) {
		// The given list is kept by reference, not copied, and the back links of its codes are not
		// set here.
		if (this.codes.equals(codes)) {
			return;
		}
		this.codes = codes;
	}

	public List<Code> getCodes() {
		return codes;
	}

	public List<Code> getCodesAll() {
		// Returns a new list: own codes, then the model's own codes, then those of the GLOBAL
		// transmitter reloaded from the database on every call.
		List<Code> allCodes = new ArrayList<>(codes);
		// Les codes du transmetteur modèle si existant
		if (transModel != null) {
			allCodes.addAll(transModel.getCodes());
		}
		// Les codes GLOBAL : infos à la mains
		Transmetteur trGlobal = new Transmetteur();
		trGlobal.setNumero(Transmetteur.TRA_GLOBAL);
		try {
			EnrTransmetteur.charger(trGlobal);
			allCodes.addAll(trGlobal.getCodes());
		} catch (ExceptionEntreeInexistante b) {
			// pas de transmetteur GLOBAL
		} catch (ExceptionChargementImpossible e) {
			Ressources.log(e);
		}
		return allCodes;
	}

	/**
	 * Obtient le nom du transmetteur.
	 * 
	 * @return le nom.
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * Obtient le nom du site + transmetteur
	 * 
	 * @return chaine finale
	 */
	public String getNomSiteTrans() {
		// A null site counts as an empty site name; nom itself must not be null here.
		String nomComplet = (site != null) ? site.getNom() : "";
		// pas de nom de transmetteur
		if (nom.isEmpty()) {
			return nomComplet;
		}
		// séparateur si nom de site
		if (!nomComplet.isEmpty()) {
			// The " - " separator is added only when both names are present, e.g. "Site - Trans".
			nomComplet += " - ";
		}
		return nomComplet + nom;
	}

	/**
	 * Obtient le nom du site + transmetteur limité à n caractères
	 * 
	 * @param maxLen
	 *            longueur max
	 * @return chaine finale
	 */
	public String getNomSiteTrans(int maxLen) {
		return LString.abrev(getNomSiteTrans(), maxLen);
	}

	/**
	 * Fixe le nom.
	 * 
	 * @param nom
	 *            le nom à définir.
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/*
	 * 
	 * --------------------------------------------------------------------------
	 * ---- ---- ENTITES ----
	 * --------------------------------------------------------------------------
	 * ----
	 */
	/**
	 * Obtient la liste de toutes les entités/tests associés au transmetteur.
	 * 
	 * @return la liste des entités associées au transmetteur.
	 */
	public List<TransEntite> getEntites() {
		return entites;
	}

	/**
	 * Obtient une partition du transmetteur
	 * 
	 * @num le n° de la partition
	 * @return la partition ou null si inexistante
	 */
	public TransEntite getEntitePartition(int num) {
		return getEntite(TransEntite.Type.PARTITION, num);
	}

	/**
	 * Obtient une zone du transmetteur
	 * 
	 * @num le n° de la zone
	 * @return la zone ou null si inexistante
	 */
	public TransEntite getEntiteZone(int num) {
		return getEntite(TransEntite.Type.ZONE, num);
	}

	/**
	 * Obtient un utilisateur du transmetteur
	 * 
	 * @num le n° de l'utilisateur
	 * @return l'utilisateur ou null si inexistante
	 */
	public TransEntite getEntiteUser(int num) {
		return getEntite(TransEntite.Type.USER, num);
	}

	/**
	 * Obtient une entité du transmetteur
	 * 
	 * @return l'entité demandée ou null si inexistante
	 */
	public TransEntite getEntite(TransEntite.Type typ, int num) {
		for (TransEntite ent : entites) {
			// Returns the first match on type and number; null when none exists.
			if (ent.getType() == typ && ent.getNumero() == num) {
				return ent;
			}
		}
		return null;
	}

	/**
	 * Fixe la liste des entités associées au transmetteur.
	 * 
	 * @param entites
	 *            les entités à associer au transmetteur.
	 */
	public void setEntites(List<TransEntite> entites) {
		this.entites = entites;
	}

	/*
	 * 
	 * --------------------------------------------------------------------------
	 * ---- ---- PLANS ----
	 * --------------------------------------------------------------------------
	 * ----
	 */

	/**
	 * Obtient la liste des plans personnalisés associés au transmetteur.
	 * 
	 * @return la liste des plans associés au transmetteur.
	 */
	public List<Plan> getPlans() {
		return plans;
	}

	/**
	 * Fixe la liste des plans personnalisés associés au transmetteur.
	 * 
	 * @param plans
	 *            les plans à associer au transmetteur.
	 */
	public void setPlans(List<Plan> plans) {
		this.plans = plans;
	}

	/*
	 * 
	 * --------------------------------------------------------------------------
	 * ---- ---- VALIDITE ----
	 * --------------------------------------------------------------------------
	 * ----
	 */

	/**
	 * Vérifie que l'enregistrement est valide ou non.
	 * 
	 * @return True si valide sinon false.
	 */
	@Override
	public boolean isValid() {
		// N° de transmetteur doit impérativement être rempli et max 16
		// car.
		if (numero.isEmpty() || numero.length() > 16) {
			return false;
		}
		// Protocole doit être valide (null impossible)
		if (!protocole.isValid()) {
			return false;
		}
		// Idem pour les infos / entités / plans, mais si juste vide c'est bon.
		for (Code ii : getCodes()) {
			if (!ii.isValid()) {
				return false;
			}
		}
		for (TransEntite e : getEntites()) {
			if (!e.isValid()) {
				return false;
			}
		}
		for (Plan plan : getPlans()) {
			if (!plan.isValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtient le message d'erreur.
	 * 
	 * @return l'erreur ou null si pas d'erreurs.
	 */
	@Override
	public String getErreur() {
		// Checks run in the same order as isValid so the message matches the first failing rule.
		if (numero.isEmpty() || numero.length() > 16) {
			return "N° de transmetteur invalide (vide ou + de 16 caractères)";
		}
		if (!protocole.isValid()) {
			return "Protocole transmetteur invalide";
		}
		for (Code ii : getCodes()) {
			if (!ii.isValid()) {
				return "Code info invalide : " + ii.getErreur();
			}
		}
		for (TransEntite e : getEntites()) {
			if (!e.isValid()) {
				return "Entite invalide : " + e.getErreur();
			}
		}
		for (Plan plan : getPlans()) {
			if (!plan.isValid()) {
				return "Plan invalide";
			}
		}
		return null;
	}

	/**
	 * Vérifie que l'enregistrement est vide.
	 * 
	 * @return True si l'enregistrement est vide sinon False.
	 */
	@Override
	public boolean isEmpty() {
		return (numero.isEmpty() && nom.isEmpty() && codes.isEmpty());
	}

	/*
	 * 
	 * --------------------------------------------------------------------------
	 * ---- ---- Surcharges ----
	 * --------------------------------------------------------------------------
	 * ----
	 */

	/**
	 * Vérifie l'égalité d'un objet transmetteur. Seulement les numéros des
	 * transmetteurs sont comparés
	 * 
	 * @param o
	 *            l'objet à vérifier.
	 * @return True si transmetteurs égaux sinon False.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Transmetteur) {
			// Equality uses only the number, so two objects with different ids but the same number
			// are equal; hashCode is not overridden here.
			return ((Transmetteur) o).numero.equals(numero);
		}
		return false;
	}

	/**
	 * @return the transModel
	 */
	public Transmetteur getTransModele() {
		return transModel;
	}

	/**
	 * @param transModel
	 *            the transModel to set
	 */
	public void setTransModel(Transmetteur transModel) {
		this.transModel = transModel;
	}

	/**
	 * @return id du modèle ou -1 si inexistant
	 */
	public int getTransModeleId() {
		if (transModel == null) {
			return -1;
		}
		return transModel.getId();
	}

	/**
	 * @return True si c'est un transmetteur modèle
	 */
	public boolean isModele() {
		// Only MODELE counts; a SYSTEME model returns false.
		return this.modele == Modele.MODELE;
	}

	/**
	 * @return the modele
	 */
	public Modele getModele() {
		return modele;
	}

	/**
	 * @param modele
	 *            the modele to set
	 */
	public void setModele(Modele modele) {
		this.modele = modele;
	}

	/**
	 * @return the cnsStandard
	 */
	public PageConsigne getCnsStandard(boolean utilAscendant) {
		if (cnsStandard == null) {
			// With utilAscendant, a transmitter without its own instructions returns the model's,
			// created there if needed, and does not create its own.
			if (utilAscendant && transModel != null) {
				return transModel.getCnsStandard(false);
			}
			cnsStandard = new PageConsigne();
			// Les standard ont rien à sauvegarder
			cnsStandard.setAllSaved();
		}
		return cnsStandard;
	}

	/**
	 * @return the cnsStandard
	 */
	public PageConsigne getCnsStandard() {
		// Unlike the boolean version this never creates the page and may return null.
		return cnsStandard;
	}

	/**
	 * @param cnsStandard
	 *            the cnsStandard to set
	 */
	public void setCnsStandard(PageConsigne cnsStandard) {
		this.cnsStandard = cnsStandard;
	}

	/**
	 * @return the testRecale
	 */
	public TestRecale getTestRecale() {
		return testRecale;
	}

	/**
	 * @param testRecale
	 *            the testRecale to set
	 */
	public void setTestRecale(TestRecale testRecale) {
		this.testRecale = testRecale;
	}

	/**
	 * @return the transFusion
	 */
	public int getTransFusionId() {
		return transFusion;
	}

	/**
	 * @param transFusionId
	 *            the transFusion to set
	 */
	public void setTransFusionId(int transFusionId) {
		this.transFusion = transFusionId;
	}

	/**
	 * Gère l'état des tests (rien, notif mises/arrêts ou toutes infos ?)
	 * 
	 * @return True si l'état a changé
	 */
	public boolean setTestRecale(List<Code> codes) {
		TestRecale trOld = this.testRecale;
		// Recomputed from scratch: reset to NON, then keep the highest state among TEST codes,
		// using enum order NON < MISE_MARCHE < TOUTE_INFO.
		this.testRecale = TestRecale.NON;
		for (Code cd : codes) {
			if (cd.getInfo().getNature() == Info.Nature.TEST) {
				TestRecale tr = TestRecale.getFor(cd.getInfo().getTypeTest());
				// Garde l'état le plus élevé
				if (testRecale.compareTo(tr) < 0) {
					testRecale = tr;
				}
			}
		}
		// Enum constants are singletons, so reference comparison is enough to detect a change.
		return (trOld != this.testRecale);
	}

	/**
	 * Vérifie si toutes les structures sont sauvegardées.
	 */
	@Override
	public boolean isAllSaved() {
		// Saved only when this object and every code, entity and plan are saved.
		if (!isSaved()) {
			return false;
		}
		for (Code i : codes) {
			if (!i.isAllSaved()) {
				return false;
			}
		}
		for (TransEntite e : entites) {
			if (!e.isAllSaved()) {
				return false;
			}
		}
		for (Plan p : plans) {
			if (!p.isAllSaved()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Marque le transmetteur et toutes ses structures comme sauvegardés.
	 */
	@Override
	public void setAllSaved() {
		for (Code i : codes) {
			i.setAllSaved();
		}
		for (TransEntite e : entites) {
			e.setAllSaved();
		}
		for (Plan p : plans) {
			p.setAllSaved();
		}
		// Children are marked first, then this object.
		setSaved(true);
	}

} // Transmetteur
