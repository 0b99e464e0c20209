package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrParametres;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static cache of named settings loaded from the database, read with typed defaults and written
 * through to storage.
 */
public class Parametres
{
   
   public static final String STR_NON = "NON";
   public static final String STR_OUI = "OUI";
   
   
   //Adresse distante de la base de données Atlant
   public static final String ADRESSE_DISTANTE = "atl.adrBddDistante";
   
   //Etat de l'instance de l'application Atlant
   public static final String ATLANT_VERSION = "atl.version";
   public static final String ATLANT_LICENCE = "atl.licence";
   public static final String ATLANT_DATE_INSTALL = "atl.installation";
   public static final String ATLANT_DATE_UPDATE = "atl.update";
   public static final String ATLANT_LAST_LOG = "atl.lastLog";
   public static final String ATLANT_NOM = "atl.nom";
   public static final String ATLANT_NAVIGATEUR = "atl.navigateur";
   
   //Paramètres d'accès au superviseur
   public static final String ATLANT_SUPERV_GARDIEN = "atl.superv.gardien";
   public static final String PORT_SUPERVISEUR = "atl.superv.port";

   //Dossier contenant les vidéos
   public static final String ATLANT_VIDEO_DOSSIER = "atl.video.dossier";
   
   //Paramètres concernant les CR automatiques
   public static final String REPORT_ACTIF = "atl.report.actif";
   public static final String REPORT_SMS_CHECK = "atl.report.sms.check";
   public static final String REPORT_SMS_NUMERO = "atl.report.sms.numero";
   public static final String REPORT_SMS_SEND = "atl.report.sms.send";
   public static final String REPORT_MAIL_ADRESSE = "atl.report.mail.adresse";
   public static final String REPORT_MAIL_SUJET = "atl.report.mail.sujet";
   public static final String REPORT_MAIL_TEXTE = "atl.report.mail.texte";
   public static final String REPORT_MAIL_ITV_FICHE = "atl.report.mail.itv.fiche";

   public static final String SIGNAL_LAST_ID = "atl.signal.lastId";

   public static final String CLUSTER_SIZE = "atl.cluster.size";

   //Cluster HyperV
   public static final String HYPERV_ADRESSE = "atl.hyperv.adresse";
   public static final String HYPERV_LAST_IDS = "atl.hyperv.lastIds";

   //Consigne de premier niveau de géolocalisation
   public static final String GEOLOC_AFFICHE = "atl.geoloc.affiche";
   public static final String GEOLOC_AFFICHE_WEB = "atl.geoloc.afficheWeb";
   public static final String GEOLOC_AFFICHE_ADR = "#adresse#"; //Marque à remplacer dans le lien par l'adresse du service
   
   //Etat du serveur Atlant et de la plate-forme cloud
   public static final String SURV_DISQUES = "atl.surv.disque";
   public static final String SURV_SAUVEGARDE = "atl.surv.sauvegarde";
   public static final String SURV_INTERNET = "atl.surv.internet";
   public static final String SURV_REPLICATION = "atl.surv.replication";

   //Code ALA pour PTI
   public static final String ATLANT_CODE_ALA_PTI = "atl.pti.codeala";
   //Temps d'attente autorisé avant PA
   public static final String ATLANT_HOMME_MORT = "atl.hommemort";
   //Edition papier entête Atlant et nom client
   public static final String ATLANT_EDITION_TITRE = "atl.edition.titre";
   //Utilisation de l'image du client
   public static final String ATLANT_IMAGE_CLIENT = "atl.image.client";
   //Visionneuse RSI
   public static final String ATLANT_RSI_VIEWER = "atl.rsi.viewer";

   //Purge automatique
   public static final String ATLANT_PURGE_HISTO = "atl.purge.histo";
   public static final String ATLANT_PURGE_NEWS_LDD = "atl.purge.histo.ldd";
   public static final String ATLANT_PURGE_ARCHIVE = "atl.purge.archive";
   public static final String ATLANT_PURGE_MOUVEMENTS = "atl.purge.mouvements";
   public static final String ATLANT_PURGE_LOGS = "atl.purge.logs";
   public static final String ATLANT_PURGE_TRACES = "atl.purge.traces";

   //Paramètres de téléphonie
   public static final String TEL_PREFIXE = "atl.tel.prefixe";
   public static final String TEL_ITNEO_CNX = "atl.tel.itneo.cnx";
   public static final String TEL_ITNEO_URL = "atl.tel.itneo.url";
   public static final String TEL_ITNEO_NAS = "atl.tel.itneo.nas";
   public static final String TEL_ITNEO_REC = "atl.tel.itneo.rec";
   
   //Paramètres de configuration SMTP
   public static final String PARAMETRE_SMTP_HOST = "mail.smtp.host";
   public static final String PARAMETRE_SMTP_USER = "mail.smtp.user";
   public static final String PARAMETRE_SMTP_PASS = "mail.smtp.pass";
   public static final String PARAMETRE_SMTP_TLS_REQ = "mail.smtp.starttls.required";
   public static final String PARAMETRE_SMTP_TLS_ENA = "mail.smtp.starttls.enable";
   public static final String PARAMETRE_MAIL_FROM = "mail.from";
   public static final String PARAMETRE_MAIL_REPLY = "mail.reply";
   public static final String PARAMETRE_COPY_TO = "mail.copy";
   public static final String PARAMETRE_MAIL_RECEP = "mail.reception";
   public static final String PARAMETRE_MAIL_FORMAT = "mail.text.format";
   public static final String PARAMETRE_MAIL_PARAMS = "mail.text.params";

   //Validation de l'acquittement après saisie du compte-rendu
   public static final String VALIDATION_ACQUIT = "adm.ValidationAcquit";
   //Saisie minimale obligatoire pour le compte-rendu
   public static final String ACQUIT_MINIMUM_CR = "adm.AcquitMinimum";
   //Autorisation de la modification du compte-rendu
   public static final String ACQUIT_MODIF_CR = "adm.AcquitModifCR";
   //Suppression multiple des alarmes
   public static final String SUPPR_ALARMES = "adm.SupprAlarmes";
   public static final String SUPPR_ALARMES_TOUCHE = "adm.SupprAlarmesTouche";
   //Arrêt du bip sonore
   public static final String ACQUIT_STOP_BIP = "adm.AcquitStopBip";
   //Durée du bip sonore associé à une alarme
   public static final String ACQUIT_DUREE_BIP = "adm.AcquitDureeBip";
   //Tri des alarmes
   public static final String ACQUIT_TRI_ALARMES = "adm.AcquitTriAlarmes";
   //Traitement des alarmes d'inondation (délai et nombre)
   public static final String INOND_DELAI = "adm.InondDelai";
   public static final String INOND_NOMBRE = "adm.InondNombre";
   //Acquittement des alarmes transmetteurs inconnus
   public static final String ACQUIT_TRANS_INCONNU = "adm.acqTransInconnu";
   
   //Génération des alarmes de test, mise en service et mise hors service
   public static final String GEN_TEST_ABSENCE = "adm.genTestAbsence";
   public static final String GEN_TEST_INATTENDU = "adm.genTestInattendu";
   public static final String GEN_TEST_RETARD = "adm.genTestRetard";
   public static final String GEN_MES_ABSENCE = "adm.genMesAbsence";
   public static final String GEN_MES_INATTENDU = "adm.genMesInattendu";
   public static final String GEN_MES_RETARD = "adm.genMesRetard";
   public static final String GEN_MHS_ABSENCE = "adm.genMhsAbsence";
   public static final String GEN_MHS_INATTENDU = "adm.genMhsInattendu";
   public static final String GEN_MHS_RETARD = "adm.genMhsRetard";
   
   //Blocage des alertes
   public static final String GEN_BLOC_ALERTES = "adm.genBlocAlertes";
   
   //Recalcul des plages horaires lors de la création d'une exception
   public static final String RECALC_HORAIRE_EXCEPT = "adm.RecalcHoraireExcept";
   
   //Délais maximum de blocage, d'exception de consigne et de suivi de réception
   public static final String BLO_MAX_DELAI = "adm.blocTmpMax";
   public static final String CNS_MAX_DELAI = "adm.cnsExceptMax";
   public static final String SUIVI_MAX_DELAI = "adm.suiviRecepMax";
   
   //Durée maximale de connexion de l'utilisateur
   public static final String DUREE_MAX_LOGIN = "adm.DureeLogin";
   
   //Regroupement des alarmes
   public static final String REGROUP_ALARMES = "adm.RegroupAlarmes";
   //Délai pour le regroupement des alarmes
   public static final String REGROUP_ALARMES_DELAI = "adm.RegroupAlarmesDelai";
   
   //Délai d'inhibition sur réception d'une alarme
   public static final String DELAI_INH_SUR_ALARME = "adm.DelaiInhSurAlarme";
   
   //Utilisation de l'heure été/hiver
   public static final String HEURE_ETE_HIVER = "adm.HeureEteHiver";
   
   //Délais CRI, CRR et CRG
   public static final String DELAI_CRI = "adm.DelaiCRI";
   public static final String DELAI_CRR = "adm.DelaiCRR";
   public static final String DELAI_CRG = "adm.DelaiCRG";
   
   //Libellé des zones, utilisateurs et partitions
   public static final String LIB_AUTO_ZONE = "adm.LibAutoZone";
   public static final String LIB_AUTO_USER = "adm.LibAutoUser";
   public static final String LIB_PARTITION = "adm.LibPartition";
   
   //Numéro du prestataire
   public static final String PRESTA_NUMERO = "adm.PrestaNumero";
   
   /** Tableau des valeurs "non"/"oui" concernant un paramètre */
   public static final String[] NON_OUI_VAL = {STR_NON, STR_OUI};

   
   /**
    * One map shared by the whole process; it is not synchronised, so concurrent loads and writes
    * are not coordinated.
    */
   private static final Map<String, String> params = new TreeMap<>();
   
   
   /**
    * Chargement des valeurs des paramètres de la base de données
    */
   public static Map<String, String> readDB() throws SQLException {
      // Fills the shared cache; the map returned is the live cache itself, not a copy.
      EnrParametres.charger(params);
      return params;
   }
   
   
   public static String getStr(String key)
   {
      String prm = params.get(key);
      // A missing key reads as an empty string, never null.
      return (prm == null) ? "" : prm;
   }
   public static String getStr(String key, String strDef)
   {
      // An empty stored value is treated like a missing one and gets the default.
      String str = getStr(key);
      if (str.isEmpty())
         return strDef;
      return str;
   }
   
   public static boolean getBool(String key, boolean boolDef)
   {
      String str = getStr(key);
      if (str.isEmpty())
         return boolDef;
      // Any value not starting with N or n reads as true; e.g. "oui", "1" or "x" give true, "Non"
      // gives false.
      return Character.toUpperCase(str.charAt(0)) != NON_OUI_VAL[0].charAt(0);
   }
   
   public static int getInt(String key, int intDef)
   {
      String str = getStr(key);
      int value = intDef;
      if (str.isEmpty() == false)
      {
         try {
            // A value that is not a number quietly falls back to the default; e.g. "12a" returns
            // intDef.
            value = Integer.parseInt(str);
         } catch (Exception e) {}
      }
      return value;
   }
   
   /**
    * Valeur de l'index d'une chaine dans un tableau des valeurs possibles
    * (0 si le paramètre est vide ou sa valeur introuvable)
    * @param key Nom du paramètre recherché
    * @param tabVal Tableau des valeurs possibles
    * @return Index en cours d'utilisation dans le tableau spécifié
    */
   public static int getIndex(String key, String[] tabVal)
   {
      // tabVal must hold at least one entry; a missing key resolves to its first value.
      String val = getStr(key, tabVal[0]);
      for (int idx = 0; idx < tabVal.length; idx++)
         if (val.compareToIgnoreCase(tabVal[idx]) == 0)
            return idx;
      // An unknown value maps to index 0, the same as the default.
      return 0;
   }


   public static void setStr(String key, String value)
         throws ExceptionErreurEnregistrement
   {
      //Enregistrement en cache
      String oldRec = params.get(key);
      // An unchanged value is neither cached again nor written to the database.
      if ((oldRec != null) && (oldRec.equals(value) == true)) return;
      // The cache is updated only after the save, so a failed save leaves cache and database alike.
      
      try {
         EnrParametres.sauver(key, value);
         params.put(key, value);
      } catch (SQLException e) {
         // The SQL cause is dropped, so only the failure itself reaches the caller.
         throw new ExceptionErreurEnregistrement();
      }
   }
   public static void setBool(String key, boolean value)
         throws ExceptionErreurEnregistrement
   {
      // Stored as "OUI" or "NON", which getBool reads back through the first letter.
      setStr(key, NON_OUI_VAL[value ? 1 : 0]);
   }
   public static void setInt(String key, int value)
         throws ExceptionErreurEnregistrement
   {
      // Stored as decimal text, which getInt parses back.
      setStr(key, ((Integer)value).toString());
   }


   public static boolean isEmpty()
   {
      // Empty until readDB or a setter has filled the cache.
      return params.isEmpty();
   }

}
