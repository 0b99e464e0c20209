package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionChargement;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrLicence;
import com.telvalia.lib.util.LTimeout;

import java.util.Date;
import java.util.Map;

/**
 * Niveaux de licence 
 *
 */
public class Licence {
	
	/** Délai entre 2 rechargements de la licence */
	public static final int DELAY_RELOAD=3600000;
	
// --------------------  Options simples---------------------------------	
	
	/** Gestion des sites */
	public static final String OPT_SITES="opt.Sites";
	/** Cartographie */
	public static final String OPT_CARTE="opt.Geoloc";
	/** Géolocalisation des mobiles */
	public static final String OPT_GEOLOC="opt.GeolocMobile";
	/** Plans intérieurs */
	public static final String OPT_PLANS="opt.Plans";
	/** Vidéo-surveillance */
	public static final String OPT_VIDEO="opt.Video";
	/** Management des reports par SMS*/
	public static final String OPT_REPORT_SMS="opt.Report.SMS";
	/** Management des reports par Email */
	public static final String OPT_REPORT_MAIL="opt.Report.Mail";
	/** Lien vers le serveur Connect */
	public static final String OPT_CONNECT="opt.Connect";
	/** Liaison Connect/Video */
	public static final String OPT_CONNECT_VIDEO="opt.Connect.Video";
	/** Envoi vers clients but Hyper-v et autre */
	public static final String OPT_SIGNAL_CLIENT="opt.Signal";
	/** Partitions Hyper-v  */
	public static final String OPT_SIGNAL_HYPERV="opt.Hyperv";
	/** Acquit automatique via script */
	public static final String OPT_NUM_AUTO="opt.NumAuto";
	/** Chronomètres pour formation des ordres  */
	public static final String OPT_FORMATION="opt.Formation";
	/** Mode cluster du poste??  */
	public static final String OPT_CLUSTER="opt.Cluster";
	/** Editions à la norme EN-50131 anciennement  */
	public static final String OPT_EDITIONS_OLD="opt.Edit.Old";
	/** Sons d'alarme présents  */
	public static final String OPT_SONS_ALARMES="opt.Sons.Alarmes";
	

// --------------Option spéciales dépendent du poste----------------
	/** Option dépendant du nom du poste  */
	public static final String POSTE="poste";
	
	/**
	 * Shared by the whole process and replaced as a whole on each reload, with no synchronisation.
	 */
	private static Map <String,Option> options;
	/**
	 * Built with a negative delay, presumably so that the first autoLoad call loads at once, then
	 * the list reloads at most once per hour (3600000 ms).
	 */
	private static final LTimeout timoutReload=new LTimeout(-DELAY_RELOAD);;
	
// ---------------------------------------------------------------------------------------------
	
	/**
	 * Poste autorisé à l'utilisation la fonction suivant la valeur de l'option et le nombre autorisé
	 * 0 = option non autorisée
	 *-1 = pas de limitation
	 * après nombre l'option est refusée
	 * @param option
	 * @param nombre
	 * @return
	 * @throws ExceptionChargement
	 */
	public static boolean isAllowed (String option, int nombre) throws ExceptionChargement {
		autoLoad();
		int max = getMaxAllowed(option);
		if (max==0) {
			return false;
		}
		// nombre -1 means no count to check. With a limit of 5, nombre 5 is allowed and 6 is
		// refused.
		return max==-1 || max>=nombre;
	}
	

	/**
	 * Poste autorisé à l'utilisation la fonction suivant la valeur de l'option 
	 * @param option
	 * @return 
	 * @throws ExceptionChargement
	 */
	public static boolean isAllowed (String option) throws ExceptionChargement {
		return isAllowed(option, -1);
	}

	/** 
	 * Recharge si le timer est dépassé
	 * @throws ExceptionChargement
	 */
	private static void autoLoad() throws ExceptionChargement {
		if (timoutReload.isPeriod()) {
			load();
		}
	}
	
	/**
	 * Report autorisé pour sms ou mail
	 * @return
	 * @throws ExceptionChargement
	 */
	public static boolean isAllowedReport() throws ExceptionChargement {
		return isAllowed(OPT_REPORT_SMS) || isAllowed(OPT_REPORT_MAIL);
	}
	
	/**
	 * Autorisation de l'option
	 * 0 = pas d'utilisation de l'option
	 * -1 = aucune limitation
	 * x = nombre maxi autorisé
	 * @param option
	 * @return
	 * @throws ExceptionChargement
	 */
	public static int getMaxAllowed (String option) throws ExceptionChargement {
		autoLoad();
		Option o = options.get(option);
		if (o==null) {
			return 0;
		} else {
			Date now =new Date();
			Date fin = o.getFin();
			// An option outside its start/end window counts as absent (0). A null end date means
			// the option never expires, while the start date must be non-null.
			if (now.before(o.getDebut()) || (fin != null && now.after(fin))) {
				return 0;
			}
			return o.getLimite();
		}
	}
	
	/**
	 * Charge la liste des options depuis la BDD
	 * @throws ExceptionChargement
	 */
	public static void load() throws ExceptionChargement {
		options = EnrLicence.charger();
	}
	
	
	/**
	 * Vérifie si la licence a changé depuis le chargement
	 * @return Licences
	 */
	public static boolean isChange() {
		try {
			Map <String,Option> verif = EnrLicence.charger();
			// Any loading error is reported as a change, so a failure to read the database never
			// hides a licence change.
			return !verif.equals(options);
		} catch (Exception e) {
			return true;
		}
	}
}
