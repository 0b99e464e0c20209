package com.telvalia.lib.util;

/**
 * Suivi de la progression des opérations.
 */
public interface LProgress {
  /**
   * Définir l'encours en cours
   *
   * @param current valeur en cours
   * @param total   valeur qui définit 100%
   */
  void progress(String comment, long current, long total);
}
