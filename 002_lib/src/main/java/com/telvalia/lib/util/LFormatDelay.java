package com.telvalia.lib.util;

/**
 * Formatage d'un délai. Pour un stockage en minutes.
 */
public class LFormatDelay {
  /**
   * -1 marks an invalid or unset value, as returned by getValue.
   */
  private int nbrMinutes = -1;

  public LFormatDelay() {
    super();
  }

  public LFormatDelay(int minutes) {
    this();
    setValue(minutes);
  }

  /**
   * Définir la valeur sous forme de minutes
   *
   * @param minutes nombre à memoriser
   * @return <b>toujours true</b>, ne peut échouer
   */
  public boolean setValue(int minutes) {
    this.nbrMinutes = minutes;
    return true;
  }

  /**
   * Définir la valeur sous forme textuelle
   *
   * @param source valeur à parser.<br>
   *               La valeur peut être un nombre de minutes, des heures, ou des jours.<br>
   *               <u>Exemple</u> :<br>
   *               {100m, 100, 100', 1h 40m 1j2h30m}
   * @return true si la conversion s'est bien passée.
   */
  public boolean setValue(String source) {
    // Only plain spaces are removed, so other whitespace ends up in the default branch and makes
    // the value invalid.
    String value = source.replaceAll(" ", ""); // Chaine sans espaces
    boolean exNbr = false;
    boolean markM = false, markH = false, markJ = false;
    int nbrSub = 0;
    int mins = 0; // Nombre de minutes
    boolean ok = true;

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isDigit(c)) {
        nbrSub = nbrSub * 10 + Character.digit(c, 10);
        exNbr = true; // Il y avait un nombre avant
      } else {
        // A unit letter must follow digits directly; a leading unit or two units in a row make the
        // value invalid.
        if (!exNbr)  // Le caractère n'est pas une unité
          ok = false;
        exNbr = false;

        switch (Character.toUpperCase(c)) {
          case 'M':   // Minutes
          case '\'':
            // Each unit may appear only once: "1h2h" is rejected.
            if (markM)   // Déjà définie
              ok = false;
            markM = true;
            mins += nbrSub;
            break;
          case 'H':   // Heures
          // ':' counts as hours, so "1:30" gives 60 + 30 = 90 minutes, the trailing digits being
          // read as minutes.
          case ':':
            if (markH)
              ok = false;
            markH = true;
            mins += nbrSub * 60;
            break;
          case 'J':   // Jours
            if (markJ)
              ok = false;
            markJ = true;
            mins += nbrSub * 1440;
            break;
          default:  // Caractère inconnu
            ok = false;
        }
        // The digit accumulator is reset after each unit; it has no overflow check, so a very long
        // run of digits wraps.
        nbrSub = 0;
      }
    }

    // Dernier chiffres
    if (!ok || value.length() == 0)
      mins = -1;
    else if (nbrSub != 0)
      mins += nbrSub;

    // -1 is stored when the value is invalid, and false is returned.
    return setValue(mins) && mins >= 0;
  }

  /**
   * Obtenir la valeur définie sous forme de minutes
   *
   * @return le nombre de minutes ou -1 si la valeur est invalide
   */
  public int getValue() {
    return nbrMinutes;
  }

  /**
   * Générer le texte sous cette forme : [JOUR [HEURES [MINUTES]]]
   *
   * @return la chaine correspondante
   */
  public String getText() {
    if (nbrMinutes < 0)    // Valeur invalide
      return "-";
    if (nbrMinutes == 0)
      return "0";
    // Special case: exactly one day is shown as "24h" rather than "1j".
    if (nbrMinutes == 1440)
      return "24h";

    int days = nbrMinutes / 1440;
    int hours = (nbrMinutes % 1440) / 60;
    int mins = nbrMinutes % 60;

    String result = "";
    if (days != 0) result = String.format("%dj", days);
    if (hours != 0) result += String.format(" %dh", hours);
    // Minutes are dropped once the value reaches 100 days; 1500 minutes gives "1j 1h".
    if (days < 100) if (mins != 0) result += String.format(" %dm", mins);

    return result.trim();
  }

  /**
   * Générer le texte raccourci sous cette forme : [JOURS [HEURES [MINUTES]]]
   * Au plus 9 jours
   *
   * @return la chaine correspondante
   */
  public String getTextShort() {
    if (nbrMinutes < 0)    // Valeur invalide
      return " - ";
    if (nbrMinutes == 1440)
      return "24h";

    int days = nbrMinutes / 1440;
    int hours = (nbrMinutes % 1440) / 60;
    int mins = nbrMinutes % 60;
    String result = "";

    if (days != 0) result = String.format("%dj", days);
    // Beyond 9 days only the days are shown; minutes appear only when the value is under one day,
    // and 0 gives "0m".
    if (days <= 9) {
      if (hours != 0) result += String.format(" %dh", hours);
      if (days == 0) if (mins != 0 || nbrMinutes == 0) result += String.format(" %dm", mins);
    }

    return result.trim();
  }

  /**
   * Conversion de date en jours vers texte.<br/>
   * Les années et les mois sont comptés, mais les semaines ne sont pas devinées.
   *
   * @return le texte dans cette forme : [ANNEE [MOIS [JOUR]]]
   */
  public String getTextDate() {
    // Le délai est en jours
    int jours = nbrMinutes / 1440;
    // Only values of at least -1440 minutes reach the text; -1 minute divides to 0 days and is
    // shown as "0jour".
    if (jours < 0)
      return "???";

    // Années
    int annees = (int)(jours / 365.25);
    // Fractional year and month lengths: 400 days gives 1 year, leaving 34 days, which gives 1
    // month and leaves 3 days; the day count then appears only when the years are under 1.
    jours = (int)(jours - annees * 365.25);
    // Mois
    int mois = (int)(jours / 30.5);
    jours = (int)(jours - mois * 30.5);

    String result = "";
    if (annees > 0)
      result += String.format("%dan%s ", annees, (annees > 1) ? "s" : "");
    if (annees < 10) {
      if (mois > 0)
        result += String.format("%dmois ", mois);
      if (annees < 1)
        if ((mois < 6 && jours > 0) || mois == 0)
          result += String.format("%djour%s", jours, (jours > 1) ? "s" : "");
    }
    return result.trim();
  }

  /**
   * Convertir un texte en temps.
   *
   * @param source chaine à convertir.
   * @return si le format est correct, la chaine reformatée, sinon la chaine telle qu'elle a été passée en paramètre.
   */
  public String reFormat(String source) {
    if (!setValue(source))
      return source;
    return getText();
  }

  /**
   * Obtenir une heure (minutes) en fonction d'une chaine convertible.
   *
   * @param str chaine à convertir.
   * @return valeur en minutes ou -1
   */
  static public int getValue(String str) {
    LFormatDelay fmt = new LFormatDelay();
    fmt.setValue(str);
    return fmt.getValue();
  }

  /**
   * Représenter un nombre de minutes sous forme de délais en jours, heures, minutes
   *
   * @param minutes nombre de minutes
   * @return chaine correspondante
   */
  static public String getText(int minutes) {
    LFormatDelay fmt = new LFormatDelay(minutes);
    return fmt.getText();
  }

  /**
   * Représenter un nombre de minutes sous forme de délais en jours, heures, minutes
   * Au plus 9 jours
   *
   * @param minutes nombre de minutes
   * @return chaine correspondante
   */
  static public String getTextShort(int minutes) {
    LFormatDelay fmt = new LFormatDelay(minutes);
    return fmt.getTextShort();
  }

  /**
   * Conversion de date en jours vers texte.<br/>
   * Les années et les mois sont comptés, mais les semaines ne sont pas devinées.
   *
   * @return le texte dans cette forme : [ANNEE [MOIS [JOUR]]]
   */
  static public String getTextDate(int jours) {
    // Days are converted to minutes; this overflows int beyond about 1.49 million days.
    LFormatDelay fmt = new LFormatDelay(jours * 1440);
    return fmt.getTextDate();
  }
}
