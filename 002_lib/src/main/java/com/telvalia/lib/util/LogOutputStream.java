/*
 * Writes log text byte by byte to files named path + baseName + _yyyy-MM-dd_N.log, prefixing each
 * line with a time stamp and optionally echoing every byte to a PrintStream. The current file is
 * appended to and its size read from disk, so a restart continues the same file. At each '\n' the
 * stream checks for a day change, which restarts numbering at 1, and for the size limit, which
 * moves to the next number; newFile then closes the old stream and opens the new one. write and
 * newFile share output, taille, numFichier and endOfLine without locking.
 */
package com.telvalia.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// -------------------------------------------------
// Gestion de log -> fichier - date -> n° de fichier
// -------------------------------------------------
public class LogOutputStream extends OutputStream {
  public static final String EXTENSION = ".log";
  public static final long TAILLE_MAX_DEFAUT = 32 * 1024 * 1024; // 32MO
  /**
   * Value outside the byte range used as a marker: written as '\n' but without the flush and
   * rollover checks of a real newline.
   */
  public static final int LINE_FEED = 0xFF00;

  // --------------------------
  // Attributs de la classe
  // --------------------------
  private final DateFormat format;
  private FileOutputStream output;
  private final String path;
  private final String baseName;
  private String fileName;
  /**
   * Limit in bytes per file, stamps included; 32 MiB by default.
   */
  private final long tailleMax;
  private int numFichier;
  /**
   * Bytes in the current file, counted by writeTaille or read from the existing file's length.
   */
  private long taille;
  /**
   * Epoch millis at which the next day starts; reaching it starts a new day's file.
   */
  private long topNextDay;
  /**
   * True when the next ordinary byte begins a line and needs a stamp.
   */
  private boolean endOfLine;
  private final PrintStream copie;

  // -----------------
  // Constructeur
  // -----------------
  public LogOutputStream(String path, String baseName, long tailleMax, PrintStream copie) throws IOException {
    this.path = LFichier.getPath(path);
    this.baseName = baseName;
    this.tailleMax = tailleMax;
    this.copie = copie;
    taille = 0;
    numFichier = 1;
    format = new SimpleDateFormat("HH:mm:ss.SSS");
    updateNextDay();
    newFile();
  }

  public LogOutputStream(String path, String baseName) throws IOException {
    this(path, baseName, TAILLE_MAX_DEFAUT, null);
  }

  /**
   * Empties the current file in place through its channel.
   */
  public void raz() throws IOException {
    output.getChannel().truncate(0);
  }

  // --------------------------------
  // Nouveau fichier
  // --------------------------------
  private void newFile() throws IOException {
    try {
      fileName = calculFileName();
      File f = new File(fileName);
      if (!f.exists()) {
        String parent = f.getParent();
        if (parent != null) {
          File temp = new File(parent);
          if (!temp.exists()) {
            temp.mkdirs();
          }
        }
        f.createNewFile();
        taille = 0;
      }
      else {
        taille = f.length();
      }
      // The previous stream is flushed and closed before the new file is opened.
      if (output != null) {
        output.flush();
        output.close();
      }
      output = new FileOutputStream(f, true);
      endOfLine = true;
    }
    catch (IOException err) {
      throw err;
    }
    catch (Exception err) {
      throw new IOException(err);
    }
  }

  // --------------------------------
  // Ecriture d'un octet
  // --------------------------------
  @Override
  public void write(int b) throws IOException {
    if (copie != null) {
      copie.write(b);
    }

    if (b == LINE_FEED) {
      writeTaille('\n');
      endOfLine = true;
      return;
    }

    if (b == '\n') {
      output.flush();

      if (System.currentTimeMillis() >= topNextDay) {
        updateNextDay();
        numFichier = 1;
        newFile();
      }

      // Checked after the day switch, so a new day's existing file that is already full moves
      // straight on to number 2.
      if (taille >= tailleMax) {
        numFichier++;
        newFile();
      }

      endOfLine = true;
    }
    else if (endOfLine) {
      // ajouter estampillage horaire
      final String stamp = format.format(new Date()) + " | ";
      for (int i = 0; i < stamp.length(); i++) {
        writeTaille(stamp.charAt(i));
      }
      endOfLine = false;
    }

    writeTaille(b);
  }

  private void writeTaille(int b) throws IOException {
    output.write(b);
    taille++;
  }

  private void updateNextDay() {
    // LDate.startOfDay gives the start of the current day; adding 86,400,000 ms (24 hours) gives
    // the start of the next.
    topNextDay = LDate.startOfDay(System.currentTimeMillis()) + 86_400_000;
  }

  // --------------------------------
  // Calcul d'un nom de fichier
  // --------------------------------
  private String calculFileName() {
    // Format de date : sortie = _xxxx-xx-xx
    final SimpleDateFormat format = new SimpleDateFormat("_yyyy-MM-dd");
    // With baseName "app" and file 2, the name is path + "app_" + the day's date + "_2.log".
    return path + baseName + format.format(new Date()) + "_" + numFichier + EXTENSION;
  }

  // --------------------------------
  // Obtenir le nom du fichier en cours
  // --------------------------------
  public String getFileName() {
    return fileName;
  }

  // -------------------------------
  // Fermeture du fichier
  // -------------------------------
  @Override
  public void close() throws IOException {
    // Flush or close errors are dropped; output is null afterwards.
    try {
      output.flush();
      output.close();
      output = null;
    }
    catch (IOException e) {
    }
    super.close();
  }
}
