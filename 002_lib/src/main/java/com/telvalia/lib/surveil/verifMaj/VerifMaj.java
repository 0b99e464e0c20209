package com.telvalia.lib.surveil.verifMaj;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LApplication;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LTimer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Vérification de la mise à jour du fichier programme
 * Equipé d'un timer : confirmation ou infirmation de la Maj intervenu
 * La Maj c'est la comparaison des dates de modification de fichiers
 * Conservation de la date de Maj et déclanchement en changement seulement
 */

public class VerifMaj {
   private final String nameTimer;
   private final int freqVerif;
   private final int freqRappel;
   private Path pathSurv;
   private long memoMillis;
   List<VerifMajListener> listeners;

   private LTimer timer;

   public VerifMaj(String name, int freqVerif, int freqRappel) {
      this.nameTimer = name;
      setFileName(LApplication.getProgFile());
      this.freqVerif = freqVerif;
      this.freqRappel = freqRappel;
      listeners = new LinkedList<>();
   }

   public void setFileName(String file) {
      this.pathSurv = file == null ? null : Paths.get(file);
   }

   public void addListener(VerifMajListener l) {
      listeners.add(l);
   }

   public boolean start() {
      if (pathSurv == null) return false;

      // Resetting the stored date makes the next scan take the current date as the reference.
      memoMillis = 0;
      // An already running timer is kept, so freqVerif is not applied again.
      if (timer != null && timer.isAlive()) return true;

      timer = new LTimer(nameTimer, freqVerif, this::scanMaj);
      return true;
   }

   public void stop() {
      if (timer != null) timer.stop();
   }

   public void scanMaj() {
      try {
         long millis = Files.getLastModifiedTime(pathSurv).toMillis();
         // A date of zero or less is ignored.
         if (millis <= 0) return;
         if (memoMillis <= 0) memoMillis = millis;

         // Détection d'un changement d'heure
         if (millis == memoMillis + 3600000L) memoMillis = millis;
         else if (millis == memoMillis - 3600000L) memoMillis = millis;

         if (millis == memoMillis) return; // rien de change

         // Edition
         Date dtMem = new Date(memoMillis);
         Date dtAct = new Date(millis);
         LFormatDate fmt = new LFormatDate(15360);
         Ressources.getLogger().log(Level.INFO, String.format("==> Détection MàJ %s : (%s => %s)", pathSurv.toString(), fmt.formatte(dtMem), fmt.formatte(dtAct)));
         // true means the new date is later than the stored one.
         for (VerifMajListener l : listeners) l.majDetectee(millis > memoMillis);

         // After a detection the timer switches to the reminder rate; memoMillis stays unchanged,
         // so later scans notify again.
         timer.changeRate(freqRappel);
      } catch (Exception ignored) {
      }
   }
}
