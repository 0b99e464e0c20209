package com.telvalia.lib.surveil;

/** Écouteur de polling adapté au module à surveiller */

public interface PollingListener {

   /**
    * Polling des connexions
    */
   public void polling();

   /**
    * Temps d'attente entre les timout
    *
    * @return waitTime
    */
   public long getWaitTime();

   /**
    * Définition du numero de debug
    *
    * @param idx numéro de debug
    */
   public void setDebugIndex(int idx);

   /**
    * Lecture du numéro associé
    *
    * @return debugIndex
    */
   public int getDebugIndex();

}
