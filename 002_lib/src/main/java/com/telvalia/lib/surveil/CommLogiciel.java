package com.telvalia.lib.surveil;

import com.telvalia.lib.util.LUty;

import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

/** Communication entre les composants d'un triplet applicatif.
 * Cette classe utilise le surveil qu'il a en charge.
 *
 * Chaque zone (SOFT à l'offset 0, ANGE à l'offset 256) contient dans l'ordre :
 * version, signal logiciel, polling et pid, chacun sur un entier. */

public class CommLogiciel extends TimerTask {
   /** Gestion de version du protocole */
   private static final int VERSION = 100;

   /** Offset du EH Logiciel */
   public static final int OFFSET_SOFT = 0;
   /** Offset du ZZ Ange Logiciel */
   public static final int OFFSET_ANGE = 256;

   /**
    * Selects which of the two zones this instance reads and writes: SOFT uses offset 0, ANGE
    * offset 256.
    */
   public static enum SoftAnge { SOFT, ANGE };

   /** Acces direct aux données */
   private final Surveil surveil;


   /**
    * The lib text is what toString returns, so a display that prints a Status shows the French
    * label rather than the constant name.
    */
   public static enum Status {
      none("Arrêté"), INIT("Relance en cours..."), OK("OK"), BLOCKED("Bloqué"), CRASHED("Planté"), RESTART("Redémarrage...");

      private final String lib;

      private Status(String l) {
         lib = l;
      }

      @Override
      public String toString() {
         return lib;
      }
   }
   //=============================================================================

   /** Signal Logiciel */
   public static enum Signal {
      /**
       * The ordinal of each constant is what is stored in the shared zone, so reordering or
       * inserting constants changes the meaning of values already written by the other process.
       */
      none, INIT, RUNNING, STOPPED, RESTART;

      public static Signal getFor(int idx) {
         // Any out-of-range value read from memory, negative or too large, maps to none instead of
         // throwing.
         return (idx >= 0 && idx < values().length) ? values()[idx] : none;
      }
   };
   /** Signal Logiciel de travail */
   private Signal signal;

   /** Polling du logiciel */
   private int polling;

   /** Table des offsets dans la mémoire */
   private final Offset offset;

   /** Écouteur sur évènement */
   private LogicielListener listener;

   /** Timer pour surveiller la mémoire */
   private Timer timer;

   //=============================================================================

   static class Offset {
      public int vERSION;
      public int sIGNAL;
      public int pOLLING;
      public int pID;

      /**
       * Each field is a 4-byte int laid out consecutively; for ANGE this gives 256, 260, 264 and
       * 268.
       */
      public Offset(int offset) {
         vERSION = 0 + offset;
         sIGNAL = 4 + offset;
         pOLLING = 8 + offset;
         pID = 12 + offset;
      }
   }

   //=============================================================================

   /** Construction de la communication
    * @param surv Zone surveil
    * @param type Type du logiciel : EH ou ZZ
    * @param master optionnel : à false le communication ne fait que surveiller */
   public CommLogiciel(Surveil surv, SoftAnge type, boolean master) throws Exception {
      surveil = surv;
      offset = new Offset(type == SoftAnge.SOFT ? OFFSET_SOFT : OFFSET_ANGE);

      // version
      int version = master ? 0 : surveil.readInt(offset.vERSION);
      // A zero version means the zone is blank, so both the master and a reader that finds zero
      // stamp the current version.
      if (version == 0) { // à zéro c'est l'initialisation : écrire la version
         surveil.writeInt(offset.vERSION, VERSION);
      } else if (version != VERSION) {
         // A non-master refuses to attach when the zone holds another protocol version, for
         // example 99 against 100.
         throw new Exception(String.format("N° de version incompatibles (%d / %d)", version, VERSION));
      }

      // enregistrement du pid
      if (master) {
         // The runtime name usually has the form pid@host, so the part before '@' is taken as the
         // process id.
         String name = ManagementFactory.getRuntimeMXBean().getName();
         surveil.writeInt(offset.pID, (int)LUty.convDecimal(name.split("@")[0]));
      }
   }

   //=============================================================================

   /** Mise en place d'un écouteur sur le changement de signal
    * @param l écouteur
    * @param freq fréquence de rythme du timer */
   public void setListener(LogicielListener l, int freq) {
      listener = l;
      // A null listener only drops the timer reference; an already scheduled task is not cancelled
      // here.
      if (listener == null) {
         timer = null;
         return;
      }
      // Clearing the cached signal makes the first timer tick see a change and fire once with null
      // as the old value.
      signal = null;
      timer = new Timer();
      // This object is the TimerTask itself, so setListener can schedule it only once; scheduling
      // it again throws IllegalStateException.
      timer.schedule(this, freq, freq);
   }

   @Override
   public void run() {
      Signal actuel = getSignal();
      if (signal == actuel) {
         // While the signal is unchanged, only a RUNNING process is checked for polling progress.
         if (signal != Signal.RUNNING) return;

         int poll = getPolling();
         if (polling == poll) return;
         polling = poll;
      } else {
         // A signal change resets the cached counter so the next RUNNING tick reports any polling
         // value as new.
         polling = -1;
      }

      fireModify(signal, actuel);
   }

   /** Renvoie l'évenement associé
    * @param old   Ancien signal logiciel associé
    * @param nouv  Nouveau signal logiciel associé */
   private void fireModify(Signal old, Signal nouv) {
      signal = nouv;
      if (listener != null)
         listener.signalModified(old, nouv);
   }

   /** Changement du signal logiciel : cela fait appel au listener suivant opition de report
    * @param sign     Nouveau signal
    * @param report   Envoie à l'écouteur */
   public void setSignal(Signal sign, boolean report) {
      surveil.writeInt(offset.sIGNAL, sign.ordinal());
      // Without report, the cached signal is updated now so the timer sees no change and the
      // listener is not called.
      if (!report) signal = sign;
   }

   /** Consultation du signal logiciel
    * @return signal */
   public Signal getSignal() {
      return Signal.getFor(surveil.readInt(offset.sIGNAL));
   }

   //=============================================================================

   /** Lancement du timing et stockage résultat */
   public void polling() {
      // Each poll marks the process RUNNING silently and then bumps the shared counter that the
      // watcher compares.
      setSignal(Signal.RUNNING, false);
      surveil.writeInt(offset.pOLLING, ++polling);
   }

   /** Consultation du polling du logiciel : à varier dans le temps
    * @return polling */
   public int getPolling() {
      return surveil.readInt(offset.pOLLING);
   }

   /** Accès au surveil manipulé */
   public Surveil getSurveil() {
      return surveil;
   }

   //=============================================================================
   // PROCESS ID

   public int getProcessId() {
      return surveil.readInt(offset.pID);
   }

   public void razProcessId() {
      // Zero in the pid slot is used as the cleared value.
      surveil.writeInt(offset.pID, 0);
   }
}
