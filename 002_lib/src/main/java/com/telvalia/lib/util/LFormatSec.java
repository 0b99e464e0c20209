package com.telvalia.lib.util;

/**
 * Formatage d'un délai. Pour un stockage en secondes.
 * Paramètres vivants : signe (ajout d'un signe +/-)
 */
public class LFormatSec {
  /**
   * -1 marks an invalid or unset value.
   */
  private int nbrSecondes = -1;
  private boolean showSign = false;

  public LFormatSec() {
    super();
  }

  public LFormatSec(int secondes) {
    this();
    setValue(secondes);
  }

  /** Spécifier l'affichage d'un signe (+/-), n'est pas par défaut */
  public void setShowSign(boolean sign) {
    this.showSign = sign;
  }

  /**
   * Définir la valeur sous forme de secondes
   *
   * @param secondes nombre à memoriser
   * @return <b>toujours true</b>, ne peut échouer
   */
  public boolean setValue(int secondes) {
    this.nbrSecondes = secondes;
    return true;
  }

  /**
   * Définir la valeur sous forme textuelle
   *
   * @param source valeur à parser.<br>
   *               La valeur peut être un nombre de secondes ou minutes, des heures ou des jours.<br>
   *               <u>Exemple</u> :<br>
   *               {100m, 100, 100', 3h 40m 1j2h30m}
   * @return true si la conversion s'est bien passée.
   */
  public boolean setValue(String source) {
    String value = source.replaceAll(" ", ""); // Chaine sans espaces
    boolean exNbr = false;
    boolean markS = false, markM = false, markH = false, markJ = false;
    int nbrSub = 0;
    int secs = 0; // Nombre de secondes
    int uniteFin = 1; // Unité des derniers chiffres : minutes après ':'
    boolean ok = true;

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isDigit(c)) {
        nbrSub = nbrSub * 10 + Character.digit(c, 10);
        exNbr = true; // Il y avait un nombre avant
      } else {
        if (!exNbr)  // Le caractère n'est pas une unité
          ok = false;
        exNbr = false;
        uniteFin = (c == ':') ? 60 : 1;

        switch (Character.toUpperCase(c)) {
          case 'S':   // Secondes
          case '"':
            if (markS)   // Déjà définie
              ok = false;
            markS = true;
            secs += nbrSub;
            break;
          case 'M':   // Minutes
          case '\'':
            if (markM)   // Déjà définie
              ok = false;
            markM = true;
            secs += nbrSub * 60;
            break;
          case 'H':   // Heures
          // ':' means hours here as well, and the digits after it are minutes: "1:30" gives 5400.
          case ':':
            if (markH)
              ok = false;
            markH = true;
            secs += nbrSub * 3600;
            break;
          case 'J':   // Jours
            if (markJ)
              ok = false;
            markJ = true;
            secs += nbrSub * 86400;
            break;
          default:  // Caractère inconnu
            ok = false;
        }
        nbrSub = 0;
      }
    }

    // Dernier chiffres
    if (!ok || value.length() == 0)
      secs = -1;
    else if (nbrSub != 0)
      secs += nbrSub * uniteFin;

    // -1 is stored when the value is invalid, and false is returned.
    return setValue(secs) && secs >= 0;
  }

  /**
   * Obtenir la valeur définie sous forme de secondes
   *
   * @return le nombre de secondes ou -1 si la valeur est invalide
   */
  public int getValue() {
    return nbrSecondes;
  }

  /**
   * Générer le texte sous cette forme : [JOUR [HEURES [MINUTES [SECONDES]]]]
   *
   * @return la chaine correspondante
   */
  public String getText() {
    // Without a sign, any negative value is shown as "-"; with setShowSign(true), -90 is shown as
    // "-1m 30s".
    if (!showSign && nbrSecondes < 0)    // Valeur invalide
      return "-";
    if (nbrSecondes == 0)
      return "0";

    int nbr = nbrSecondes;
    boolean negatif = nbr < 0;
    if (negatif)
      nbr = -nbr;

    int hours = nbr / 3600;
    int mins = (nbr % 3600) / 60;
    int secs = nbr % 60;
    String result = "";

    // From 24 hours up, only days and hours are shown, and hours are dropped from 10 days on;
    // 90061 seconds gives "1j 1h".
    if (hours >= 24) {  // Mini 24 heures
      int jours = hours / 24;
      hours %= 24;
      result = String.format("%dj", jours);
      if (hours != 0)
        if (jours < 10)
          result += String.format(" %dh", hours);
    } else {
      if (hours != 0) result = String.format("%dh", hours);
      // Minutes also show as "0m" when hours and seconds are set, but seconds are dropped as soon
      // as there is a whole hour.
      if (mins != 0 || (hours != 0 && secs != 0)) result += String.format(" %dm", mins);
      if (secs != 0) {
        if (hours < 1)
          result += String.format(" %ds", secs);
      }
    }

    result = result.trim();
    if (negatif)
      return "-" + result;
    return (showSign ? "+" : "") + result;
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
   * Représenter un nombre de secondes sous forme de délais en jours, heures, minutes
   *
   * @param secondes nombre de secondes
   * @return chaine correspondante
   */
  static public String getText(int secondes) {
    LFormatSec fmt = new LFormatSec(secondes);
    return fmt.getText();
  }
}
