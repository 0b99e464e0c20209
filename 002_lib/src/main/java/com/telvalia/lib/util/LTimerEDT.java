package com.telvalia.lib.util;

import com.telvalia.lib.bdd.ThreadPoolExecutorLogger;

import javax.swing.Timer;

/**
 * Tâche périodique exécutée dans le thread graphique (EDT).
 */
public class LTimerEDT
{
   private final Timer timer;

   /**
    * @param period période en ms, 0 = en attente d'un schedule
    */
   public LTimerEDT(String name, long period, Runnable task)
   {
      // Swing Timer takes int ms, and the constructor uses period as both initial delay and delay.
      timer = new Timer((int) period, e -> {
         try { task.run(); }
         catch (Exception ex) { ThreadPoolExecutorLogger.logErreur(name, ex); }
      });
      timer.setActionCommand(name);
      if (period > 0) timer.start();
   }

   /** Remplace la planification : premier tir après delay, puis toutes les period (0 = une fois). */
   public void schedule(long delay, long period)
   {
      // Stopped first so the new initial delay counts from now.
      timer.stop();
      timer.setInitialDelay((int) delay);
      // Keeps the delay positive. With period 0, repeats is off and only the initial delay counts.
      timer.setDelay((int) Math.max(period, 1));
      timer.setRepeats(period > 0);
      timer.start();
   }

   public void stop()
   {
      timer.stop();
   }
}
