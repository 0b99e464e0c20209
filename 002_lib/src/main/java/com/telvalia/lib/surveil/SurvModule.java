package com.telvalia.lib.surveil;

import com.telvalia.lib.net.transport.IOFactory;
import com.telvalia.lib.util.LLog;
import com.telvalia.lib.util.LTimeout;

/** Surveillance de la liaison des modules distants au travers de leur events
 * de connexion des ports Ethernet. Le lien principal se fait avec IOFactory
 * qui possède la gestion du listener sur les connexions des ports Ethernet.
 * 
 * La mise en oeuvre est réalisée directement dans le contenu du module à
 * surveiller ou par une classe de gestion des modules qui a la responsabilité
 * de leur exécution */

@SuppressWarnings("WeakerAccess")
public class SurvModule implements PollingListener {
   /** Désignation du module (pour test et encodage) */
   private final String name;
   /** Timer de fonctionnement */
   private final LTimeout timout;
   /** Fréquence de rythme */
   private final int freq;

   /** Factory des flags de connexion */
   private IOFactory ioFactory;
   /** Flag de test sur numéro surveillé : -1 si inexistant */
   private int debugIdx;
   /** Comptage des erreurs */
   private int errors;

   // Trace des evenement du moniteurs
   /** Log passé par appel réseau qui sera propre au surveil */
   private LLog llog;
   /** Timout pour monitorer les traces */
   private LTimeout timGrpPoll;

   /** Statut en cours du polling de surveillance */
   private boolean statusError;

   /** Autorisation de surveillance */
   private boolean enabled;

   //=============================================================================

   /**
    * Constructeur
    * Le timout vaut la fréquence d'exécution augmentée du timing mini
    *
    * @param name      Désignation du module
    * @param fq        Fréquence programmée du gardien
    * @param mini      Timing mini ajouté à l'attente du timer
    */
   public SurvModule(String name, long fq, long mini) {
      this.name = name;
      debugIdx = -1;
      freq = (int) fq;
      // The timeout equals the period plus the margin; for example 1000 and 500 give 1500.
      timout = new LTimeout(freq + mini);
      statusError = false;
   }

   /**
    * Association de la factory
    *
    * @param fact flux
    */
   public void setIOFactory(IOFactory fact) {
      ioFactory = fact;
   }

   /**
    * Mise en place de la trace de l'écran
    *
    * @param log       Système de Log
    * @param grp       Grouper le temps de fonctionnement en secondes (0 = pas de groupage)
    */
   public void setTrace(LLog log, int grp) {
      llog = log;
      // The extra millisecond keeps the period above zero when grp is 0.
      timGrpPoll = new LTimeout(grp * 1000L + 1L);
   }

   /**
    * Polling des connexions
    */
   @Override
   public void polling() {
      // Mémoriser si en cas d'erreur
      if (llog != null) {
         llog.logStream("+");
         if (timGrpPoll.isPeriod()) llog.log(null);
         // A poll arriving after recorded misses logs a recovery line before the counter is reset.
         if (errors > 0) trace(true);
      }

      errors = 0;
      timout.restart();
   }

   /**
    * Lecture du nom du périphérique
    *
    * @return name
    */
   public String getName() {
      return name;
   }

   /**
    * Mémorisation positive
    * @param onOff     Action de la surveillance (arrêt production)
    */
   public void setEnabled(boolean onOff) {
      enabled = onOff;
      timout.restart();
   }

   //=============================================================================
   // TRAITEMENT suite polling

   /**
    * Lecture de la validité de la table des notifiers
    * @return connected
    */
   public boolean isConnected() {
      return ioFactory == null || ioFactory.isConnected();
   }

   /**
    * Lecture du timeout
    * @return out
    */
   public boolean isOut() {
      // A disconnected or disabled module is never reported as out.
      if (!isConnected() || !enabled) return false;

      if (!timout.isOut()) return false;

      trace(false);
      // The first two timeouts only log and rearm the timer for one period; the third consecutive
      // timeout returns true.
      if (++errors < 3) { // au moins trois fois en timout pour sonner
         timout.force(freq);
         trace("=== Détection arrêt !");
         return false;
      }

      return true; // connexion à faire ou état toujours hors service
   }

   /**
    * Test si on passe d'un état OK à KO
    *
    * @param s            Statut    @return changed
    */
   public boolean isChange(boolean s) {
      // Stores the last reported state so that only a change returns true.
      if (statusError == s) return false;
      statusError = s;
      return true;
   }

   //=============================================================================

   private void trace(boolean ok) {
      // errors + 1 is the number of the miss about to be counted, because isOut increments errors
      // after this trace.
      String msg = String.format("--- %sTimeout-%d %s : %d sec.", ok ? "Polling OK! " : "", errors + 1, name,
            (int) (timout.getRunTime() / 1000L));
      trace(msg);
   }

   private void trace(String msg) {
      if (llog == null) return;
      llog.log(msg);
      // Every written trace line restarts the grouping period.
      timGrpPoll.restart();
   }

   //=============================================================================

   /**
    * Définition du numero de debug
    *
    * @param idx numéro de debug
    */
   @Override
   public void setDebugIndex(int idx) {
      debugIdx = idx;
   }

   /**
    * Lecture du numéro associé
    *
    * @return debugIndex
    */
   @Override
   public int getDebugIndex() {
      return debugIdx;
   }

   @Override
   public long getWaitTime() {
      return timout.getWaitTime();
   }

   @Override
   public String toString() {
      String libelle = name;
      if (debugIdx != -1) libelle += String.format(" (%d)", debugIdx);
      return libelle;
   }

   //=============================================================================
   // TRACE

   /** Arret de la surveillance */
   public void stop(String raison) {
      setEnabled(false);
      trace("Fermeture - raison : " + raison);
   }
}
