package com.telvalia.lib.util;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Fonction d'inscription de journaux qui ne font rien. Réceptacle bidon.
 */
public class LLogNull extends LLog {
  
  /**
   * No file is opened; every method below is a no-op.
   */
  public LLogNull() {   /* Pas d'action */ }

  public LLogNull(final String folder, final String name) {
    /* Pas d'action */
  }

  /**
   * Initialiser le nom de fichier et le répertoire où il sera placé
   */
  @Override
  public boolean init(String folder, String name) {
    return true;
  }

  @Override
  public void raz() throws IOException {
  }

  @Override
  public PrintWriter getPrint() {
    // Returns null, unlike LLog after a successful init, so callers of getPrint must check for it.
    return null;
  }

  /**
   * Log sur une ligne
   */
  @Override
  public void log(final String fmt, Object... objects) {
  }

  /**
   * Ecrit sur une ligne
   */
  @Override
  public void logStream(final String fmt, Object... objects) {
  }

  @Override
  public void close() {
  }

}
