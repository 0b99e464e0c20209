package com.telvalia.lib.util;

/**
 * Compte à rebours en millisecondes, sur l'horloge de LChrono.
 */
public class LTimeout
{
   private long tempo;
   private long debut;
   private long echeance;

   /** Tempo nulle : déjà écoulé. */
   public LTimeout()
   {
      this(0L);
   }

   /**
    * @param t tempo en ms ; négative, la tempo est -t et le compte démarre déjà écoulé
    */
   public LTimeout(long t)
   {
      // Example: LTimeout(-500) is out at once, then 500 ms after each restart.
      tempo = Math.abs(t);
      restart();
      if (t < 0) force();
   }

   public synchronized void restart()
   {
      debut = LChrono.Millis();
      echeance = debut + tempo;
   }

   public synchronized boolean isOut()
   {
      return LChrono.Millis() >= echeance;
   }

   /** Écoulé : redémarre et rend vrai. */
   public synchronized boolean isPeriod()
   {
      // Restarts from now, not from the missed deadline, so late polling shifts every later
      // period.
      if (!isOut()) return false;
      restart();
      return true;
   }

   /** Écoulé maintenant. */
   public synchronized void force()
   {
      echeance = LChrono.Millis();
   }

   /** Écoulé dans ms millisecondes. */
   public synchronized void force(long ms)
   {
      // debut is unchanged, so getRunTime still counts from the last restart.
      echeance = LChrono.Millis() + ms;
   }

   public synchronized void setTempo(long t)
   {
      // Counts from the last start, so shortening below getRunTime makes it out at once.
      tempo = t;
      echeance = debut + tempo;
   }

   /** Millisecondes restantes (0 si écoulé). */
   public synchronized long getWaitTime()
   {
      return Math.max(0L, echeance - LChrono.Millis());
   }

   /** Millisecondes depuis le dernier départ. */
   public synchronized long getRunTime()
   {
      return LChrono.Millis() - debut;
   }
}
