package com.telvalia.lib.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sortie des logs bloquée
 */
public class LNullOutputStream extends OutputStream {
  
  public LNullOutputStream() {
    super();
  }

  @Override
  public void write(int b) throws IOException     {
    // Ne rien faire, rien du tout
  }

}
