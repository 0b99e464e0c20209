package com.telvalia.lib.util;

import com.telvalia.lib.bdd.ThreadPoolExecutorLogger;

/**
 * Tâche périodique dans un thread démon nommé. Une exception de la tâche est tracée, le timer continue.
 */
public class LTimer
{
   private final Runnable task;
   private final Thread thread;
   private final Object lock = new Object();
   private long period;
   private long next;
   private boolean fixedRate;
   private boolean replanifie;
   private volatile boolean running = true;

   /** Premier tir après une période. */
   public LTimer(String name, long period, Runnable task)
   {
      this(name, period, period, task);
   }

   public LTimer(String name, long delay, long period, Runnable task)
   {
      this.task = task;
      this.period = period;
      next = LChrono.Millis() + delay;
      thread = new Thread(this::boucle, name);
      // Started from the constructor. As a daemon it never keeps the JVM alive.
      thread.setDaemon(true);
      thread.start();
   }

   /** Cadence fixe (vrai) ou période comptée depuis la fin de la tâche (faux, défaut). */
   public void setFixedRate(boolean b)
   {
      synchronized (lock) { fixedRate = b; }
   }

   /** Nouvelle période, le prochain tir dans une période ; possible depuis la tâche. */
   public void changeRate(long p)
   {
      synchronized (lock)
      {
         period = p;
         next = LChrono.Millis() + p;
         replanifie = true;
         lock.notifyAll();
      }
   }

   public boolean isAlive()
   {
      return running && thread.isAlive();
   }

   public void stop()
   {
      synchronized (lock)
      {
         running = false;
         lock.notifyAll();
      }
   }

   private void boucle()
   {
      try
      {
         while (true)
         {
            synchronized (lock)
            {
               long wait;
               // Loops again after each wake, because wait may return early and changeRate or stop
               // can move next or end the loop.
               while (running && (wait = next - LChrono.Millis()) > 0)
                  lock.wait(wait);
               if (!running) return;
               // Cleared before the task, so a changeRate made during the run is kept after it.
               replanifie = false;
            }
            // Runs outside the lock, so stop and changeRate from other threads are not held up by
            // a long task. Only Exception is caught, so an Error ends the thread.
            try { task.run(); }
            catch (Exception e) { ThreadPoolExecutorLogger.logErreur(thread.getName(), e); }
            synchronized (lock)
            {
               // A period of 0 or less runs the task once. Fixed rate example: period 1000, a run
               // due at 5000 ends at 8000, and max(5000, 7000) + 1000 = 8000 gives one immediate
               // run, with the missed ones dropped.
               if (period <= 0) running = false;
               else if (!replanifie)
                  next = (fixedRate ? Math.max(next, LChrono.Millis() - period) : LChrono.Millis()) + period;
            }
         }
      }
      catch (InterruptedException e)
      {
         running = false;
      }
   }
}
