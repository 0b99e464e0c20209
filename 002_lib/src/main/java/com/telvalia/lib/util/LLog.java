package com.telvalia.lib.util;

import com.telvalia.lib.bdd.Ressources;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Fonction d'inscription de journaux.
 * <p>Les inscriptions sont placées dans un sous-répertoire précis.</p>
 */

@SuppressWarnings("WeakerAccess")
public class LLog {
  private PrintWriter print;
  private boolean newLine = false;
  LogOutputStream stream;
  OutputStreamWriter strw;

  public LLog() {
    // Le nom du répertoire et le nom de fichier seront spécifiés avec <B>init</B>'
  }

  public LLog(String folder, String name) {
    init(folder, name);
  }

  /**
   * Initialiser le nom de fichier et le répertoire où il sera placé
   */
  public boolean init(String folder, String name) {
    print = null;

    try {
      stream = new LogOutputStream(folder, name);
      // ISO-8859-1 text; characters outside that charset are not written as they are.
      strw = new OutputStreamWriter(stream, StandardCharsets.ISO_8859_1);
      print = new PrintWriter(strw);
      // Two raw writes go straight to the stream before the writer is used; the meaning of the
      // value 0xFF00 depends on LogOutputStream.
      stream.write(0xFF00);
      stream.write(0xFF00);
      logStream("===================================");
      // log(null) only ends the separator line started by logStream and flushes.
      log(null);
    } catch (Exception e) {
      Ressources.log(e);
      return false;
    }
    // On failure print may be left null, and later log calls then go to Ressources.log through the
    // caught exception.
    return print != null;
  }

  public void raz() throws IOException {
    stream.raz();
  }

  public PrintWriter getPrint() {
    return print;
  }

  /**
   * Log sur une ligne
   */
  public void log(final String fmt, Object... objects) {
    try {
      // A line left open by logStream is ended before the new entry.
      if (newLine) {
        newLine = false;
        print.println();
      }
      if (fmt != null)
        print.println(LString.format(fmt, objects));
      print.flush();
    } catch (Exception e) {
      Ressources.log(e);
    }
  }

  /**
   * Ecrit sur une ligne
   */
  public void logStream(final String fmt, Object... objects) {
    try {
      // With no arguments the text is written as is, so a '%' in it does not need escaping.
      print.print(objects.length == 0 ? fmt : String.format(fmt, objects));
      print.flush();
      newLine = true;
    } catch (Exception e) {
      Ressources.log(e);
    }
  }

  public void close() {
    try {
      // Closing the writer also closes the underlying stream.
      strw.close();
    } catch (IOException ignored) {   }
  }

}
