package com.telvalia.lib.surveil;

import com.telvalia.lib.bdd.Ressources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Classe aidant à la surveillance des modules.
 * Cette classe ne possède pas de méthode pour utiliser le surveil, on passe par
 * un SurvModule, appelé Polling qui possède lui-même un outil appelé LTimout
 * pour gérer la surveillance et un méthode appelé polling() pour renseigner
 * le surveil et état du module surveillé.
 *
 * La classe Gardien est construite en suspend (thread) elle est initialisée en
 * demandant d'assurer la surveillance sur une liste de modules.
 * Les modules nuls de la liste en sont retirés. Une boucle test de manière
 * cyclique les états donnés par les modules surveillés. */
public abstract class Gardien implements Runnable {
   /** Module Polling */
   private final List<SurvModule> modules;

   /** Thread supportant la surveillance */
   private final Thread thread;

   /**
    * Written by stopRun and simulPlantage from other threads without synchronization.
    */
   private boolean running;

   /** Pile des tracages de debug (logStart) */
   private List<DebugState> debugStack;

   //=============================================================================

   /** Constructeur
    * Le running est remonté à vrai
    * La Thread est relancée */
   public Gardien() {
      modules = new ArrayList<>();
      thread = new Thread(this, "Gardien des Threads");
      running = true;
      // The thread starts inside the constructor, so run and therefore alarme can be called before
      // a subclass constructor finishes.
      thread.start();
   }

   /** Renvoie l'état de l'exécution logicielle */
   public boolean isGardienRunning() {
      // thread is final and set in the constructor, so the null check only matters if the
      // constructor itself fails.
      return thread != null && thread.isAlive();
   }

   /** Ajout d'un module
    * @param mod engin */
   public void addModule(SurvModule mod) {
      synchronized (modules) {
         modules.add(mod);
      }
   }

   /** Suppression d'un module
    * @param mod engin */
   public void removeModule(SurvModule mod) {
      synchronized (modules) {
         modules.remove(mod);
      }
   }

   /** Arrêt du polling pour provoquer le plantage */
   public void simulPlantage() {
      // Ends the watch loop so that the modules are no longer checked, which imitates a crash of
      // the watcher.
      running = false;
   }

   /** Attention en quittant l'application
    * On appelle cette méthode qui sera surecrite pour tout arreter. */
   public void quitter() {
   }

   //=============================================================================

   /** Gestion de la surveillance des modules.
    * Si l'état d'un module change (polling interrompu ou repris), l'alarme est
    * déclenchée.
    * Une attente d'une seconde est réalisée avant chaque boucle de vérification. */
   @Override
   public void run() {
      while (running) {
         try {
            // runPolling runs before the one-second pause on every turn, including the first.
            runPolling();
            Thread.sleep(1000L);  // 1 sec.
	         // The module list is locked for the whole pass, so addModule and removeModule wait
	         // until it ends.
	         synchronized (modules) {
		         for (Iterator<SurvModule> it = modules.iterator(); it.hasNext();) {
			         SurvModule mod = it.next();
			         // Null entries are removed here during the pass rather than when they are
			         // added.
			         if (mod == null) {
				         it.remove();
				         continue;
			         }

			         boolean etat = mod.isOut();
			         // The alarm fires on each transition, whether OK to KO or KO to OK, not on
			         // every tick spent in error.
			         if (mod.isChange(etat))
				         alarme(mod, debugStack);
		         }
	         }
         } catch (InterruptedException e) {
            // Interrupting the thread during the sleep ends the watcher for good.
            break;
         } catch (Exception e) {
	         // Other exceptions are logged and the loop continues on its next turn.
	         Ressources.log(e);
         }
      }
   }

   /** Fausse méthode à surcharger si nécessaire
    * Elle est appelée dans le temps qui s'écule de run() comme pool secondaire */
   public void runPolling() {
   }

   /** Alarme de notification de non fonctionnement
    * @param mod Dernier Module surveillé qui a déclanché
    * @param logs Logs des derniers enregistrement */
   public abstract void alarme(SurvModule mod, List<DebugState> logs);

   //=============================================================================
   // ACTIONS DE DEBUG

   /** Initialise la pile de tracage des modules */
   public DebugState logStart(String msg) {
      // A new list replaces the previous stack; log, logEnd and removeLog throw
      // NullPointerException until this has been called once.
      debugStack = new ArrayList<>(50);
      return log(msg);
   }

   /** Termine la pile de tracage des modules */
   public void logEnd() {
      debugStack.clear();
   }

   /** Ajout d'un tracage
    * @param msg message de recopie
    * @return paramètre de niveau debug */
   public DebugState log(String msg) {
      DebugState state = new DebugState(msg);
      debugStack.add(state);
      return state;
   }

   /** Suppression d'un tracage
    * @param state Objet de tracage à supprimer */
   public void removeLog(DebugState state) {
      debugStack.remove(state);
   }

   //=============================================================================
   // STOP DU MONITORING

   /** Arrêt de la surveillance */
   public void stopRun() {
      running = false;
   }

}
