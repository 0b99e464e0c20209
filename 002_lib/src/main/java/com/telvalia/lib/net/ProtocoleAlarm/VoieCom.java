package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.util.LTimeout;

//--------------------------------------------------------
/**
 * Classe interne décrivant une voie (ligne) de communication concentrateur.<br>
 * Les défauts ci-dessous ne sont généré que lors d'un changement d'état.
 */
class VoieCom
{

  boolean active;
  LTimeout timout;
  byte numMdm;
  /** Etat du générique coupure de ligne */
  boolean genCoupure;
  /** Etat du générique défaut modem */
  boolean genModem;
  /** Préfixe des codes (0=aucun) */
  char prefixe;

  /**
   * Returns true only when the state changes, recording the new state, so a fault is reported once
   * per transition.
   */
  public boolean isGenCoupure(boolean onOff)
  {
    if (genCoupure == onOff)
      return false;
    genCoupure = onOff;
    return true;
  }
  public boolean isGenModem(boolean onOff)
  {
    if (genModem == onOff)
      return false;
    genModem = onOff;
    return true;
  }
  
}
