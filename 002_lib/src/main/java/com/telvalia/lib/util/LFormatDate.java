package com.telvalia.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Object dédié au formatage des dates.
 */
public class LFormatDate {
  public static final int SEM = 1;
  public static final int SEMAINE = 2;
  public static final int JM = 0x2000;
  public static final int JMA = 0x3000;
  public static final int JMAA = 0x7000;
  public static final int hm = 0x0800;
  public static final int hms = 0x0C00;
  public static final int MILLI = 0x0e00;
  public static final int JMhm = 0x2800;
  public static final int JMhms = 0x2C00;
  public static final int JMAhm = 0x3800;
  public static final int JMAhms = 0x3C00;
  public static final int JMAAhm = 0x7800;
  public static final int JMAAhms = 0x7C00;

  private final int format;
  private final SimpleDateFormat formatteur;
  private final SimpleDateFormat formatParse;

  /**
   * Construction d'instance et définition du format
   *
   * @param format indiquer une combinaison (OU) d'une des constantes ci-dessous au choix :
   *               SEM   : jour en semaine sur 3 caractères
   *               SEMAINE : jour de la semaine en toute lettre
   *               JM    : jour du mois et mois sur 2 chiffres
   *               JMA   : jour du mois et mois et année sur 2 chiffres
   *               JMAA  : jour, mois, année sur 4 chiffres
   *               <b>et</b> au choix encore
   *               hm : heure et minutes
   *               hms : heure, minutes et seconde
   *               *MILLI : heure, minutes, seconde et millisecondes avec hms
   */
  public LFormatDate(int format) {
    this.format = format;
    // Strict mode: an impossible date such as 31/02 throws instead of rolling into the next month.
    this.formatteur = new SimpleDateFormat(getFormatString(format));
    this.formatteur.setLenient(false);
    // Parsing ignores the weekday bits (1 and 2), so input need not carry a day name; the weekday
    // text is cut off in parse before this pattern is applied.
    String str = getFormatString(format & ~3);
    this.formatParse = new SimpleDateFormat(str);
    this.formatParse.setLenient(false);
  }

  public int getFormat() {
    return this.format;
  }

  /**
   * Convertir une cahine en date en fonction du format de date choisi.<BR>
   * <U>Ex</U> :<BR>
   * <BR>
   * <code>Date d = (new LFormatDate(LFormatDate.JMA)).parse("31/12/2004");</code><BR>
   * <BR>
   * La variable d va recevoir la date 31 décembre 2004;
   *
   * @param strDat la chaîne à convertir.
   * @return la date correspondante à celle indiquée sous forme de chaîne, ou null si la chaîne ne contient aucun chiffre.
   * @throws java.text.ParseException date invalide ou non-conforme
   */
  public Date parse(String strDat) throws ParseException {
    // Si le jour en semaine est présent
    if ((format & 0xff) != 0) {
      // Only when a weekday is part of the format: drop everything before the first digit, so "Mer
      // 31/12/04" is parsed as "31/12/04".
      for (int i = 0; i < strDat.length(); i++) {
        if (Character.isDigit(strDat.charAt(i))) {
          // L'analyse sautera ce qui ne fait pas partie de la date
          strDat = strDat.substring(i);
          break;
        }
      }
    }

    // Si pas de chiffre, on considere une chaine vide
    boolean chiffre = false;
    // A string with no digit at all, including an empty one, yields null rather than an exception.
    for (int i = 0; i < strDat.length(); i++) {
      if (Character.isDigit(strDat.charAt(i)))
        chiffre = true;
    }
    if (!chiffre)
      return null;

    Calendar cal = Calendar.getInstance();
    // Clearing first leaves no field from the current time in place before the parsed date is set.
    cal.clear();
    cal.setTime(formatParse.parse(strDat));

    int annee = cal.get(Calendar.YEAR);
    // Checked after parsing, so a two-digit year of a JMA format ends up in the range
    // SimpleDateFormat picks for it before this test; when the format carries a year, anything
    // outside 1980 to 2099 is rejected.
    if ((format & JMA) == JMA && (annee < 1980 || annee > 2099))
      throw new ParseException("L'année doit être comprise entre 1980 et 2099", 0);
    return cal.getTime();
  }

  /**
   * Vérification du bon format de date.
   *
   * @param date chaîne à vérifier.
   * @return <B>true</B> si la chaine de caractères passée comme argument correspond à une date conforme au formatage de la classe.
   */
  public boolean verifie(String date) {
    try {
      // Round trip: the text is valid only if formatting the parsed date gives back exactly the
      // same string, so "1/2/04" fails against dd/MM/yy because it is reformatted as "01/02/04".
      return date.equals(formatteur.format(formatteur.parse(date)));
    } catch (ParseException err) {
      return false;
    }
  }


  /**
   * Convertir une date en chaine selon le format défini dans l'instance.
   * <U>Ex</U> :<BR>
   * (new LFormatDate(LFormatDate.JMA)).formatte(new Date(...))
   * <BR/>
   * formatera la date passée sous la forme d'une chaîne JJ/MM/AA.
   *
   * @param date à convertir.
   * @return chaîne au bon format.
   */
  public String formatte(Date date) {
    if (date == null) {
      return "";
    }
    String retStr = formatteur.format(date);
    if ((format & 0xff) != 0) {
      // On enlève les points pour Mer. et Jeu.
      retStr = retStr.substring(0, 1).toUpperCase() + retStr.substring(1).replace(".", "");
    }
    return retStr;
  }

  /**
   * Convertir une date en chaine selon le format défini dans l'instance.
   * <U>Ex</U> :<BR>
   * LFormatDate.fmt(LFormatDate.JMA, new Date(...))
   * <BR/>
   * formatera la date passée sous la forme d'une chaîne JJ/MM/AA.
   *
   * @param fmt  le code de format à utiliser, ex : LFormatDate.JMAA (combinaisons possibles avec ce qui existe)
   * @param date à convertir
   * @return chaîne au bon format
   */
  static public String fmt(int fmt, Date date) {
    // A new formatter is built for every call.
    LFormatDate f = new LFormatDate(fmt);
    return f.formatte(date);
  }

  static String getFormatString(int format) {
    String argFmt = "";
    // Bit 2 (SEMAINE) is tested second and overwrites the short day name when both weekday bits
    // are set.
    if ((format & 1) != 0) {
      argFmt = "EEE";
    }
    if ((format & 2) != 0) {
      argFmt = "EEEEEEEE";
    }
    // hms + JMAA is 0x7C00, so the space after the day name is added only when a date or time part
    // follows.
    if ((format & 3) != 0 && (format & (hms + JMAA)) != 0) {
      argFmt += " ";
    }
    // JMAA contains the JMA and JM bits, so the longest matching form is tested first: 0x7000
    // before 0x3000 before 0x2000.
    if ((format & JMAA) == JMAA) {
      argFmt += "dd/MM/yyyy";
    } // 0x7000
    else if ((format & JMA) == JMA) {
      argFmt += "dd/MM/yy";
    } // 0x3000
    else if ((format & JM) != 0) {
      argFmt += "dd/MM";
    } // 0x2000
    // Space between the date and the time, added only when both parts are present.
    if ((format & JMAA) != 0 && (format & (hms)) != 0) {
      argFmt += " ";
    }    // Mini 0x0C00
    // MILLI (0x0e00) contains all the hms bits, so milliseconds are only reachable through this
    // branch.
    if ((format & hms) == hms) {      // ils on ajoute les secondes
      argFmt += "HH:mm:ss";
      // On ajoute les millisecondes
      if ((format & MILLI) == MILLI) {
        argFmt += ".SSS";
      }
    } else
      // hm : heure et minutes
      if ((format & hm) != 0) {
        argFmt += "HH:mm";
      }
    return argFmt;
  }

  /**
   * Obtenir le format sous forme de masque d'acquisition
   *
   * @return la chaîne correspondante
   */
  public String getFormatMasque() {
    String argMsk = "";
    if ((format & 1) != 0) {
      // The mask always ends with a space after the weekday, even when nothing follows, whereas
      // getFormatString adds that space only before a date or time part.
      argMsk = "??? ";
    }
    if ((format & 2) != 0) {
      argMsk = "???????? ";
    }
    if ((format & JMAA) == JMAA) {
      argMsk += "##/##/####";
    } else if ((format & JMA) == JMA) {
      argMsk += "##/##/##";
    } else if ((format & JM) != 0) {
      argMsk += "##/##";
    }
    if (((format & (JMAA)) != 0) && ((format & (hms)) != 0)) {
      argMsk += " ";
    }
    if ((format & hms) == hms) {      // ils on ajoute les secondes
      argMsk = argMsk + "##:##:##";
      // On ajoute les millisecondes
      if ((format & MILLI) == MILLI) {
        argMsk += ".###";
      }
    } else if ((format & hm) != 0) {
      argMsk += "##:##";
    }

    return argMsk;
  }

  /**
   * Obtenir la position de départ de la saisie en fonction de la demande
   *
   * @return 4 si jour de semaine abrégé, 9 si jour de semaine en toute lettre, sinon 0.
   */
  public int getStartPos() {
    // These positions are the mask widths: "??? " is 4 characters and "???????? " is 9.
    if ((format & SEM) != 0) {
      return 4;
    }
    if ((format & SEMAINE) != 0) {
      return 9;
    }
    return 0;
  }

}
