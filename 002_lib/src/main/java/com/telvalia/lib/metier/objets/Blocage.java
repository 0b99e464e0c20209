/*
 * Blocking modes with a one-letter storage code and a display label; getFor maps a code string
 * back, defaulting to NON for null, empty or unknown input.
 */
package com.telvalia.lib.metier.objets;

/**
 * Definition commune des modes de valeur de blocage du telesurveilleur.
 */
public enum Blocage
  {
  NON('N', "non"), DEBLOC_AUTO('D', "Déblocage auto"), ESSAI('E', "Essais"), BLOQUE('B', "OUI"), TOTAL('T', "TOTAL");
  private final char code;
  private final String libelle;

  Blocage(char c, String lib)
    {
    this.code = c;
    this.libelle = lib;
    }

  public char getCode()
    {
    return code;
    }

  public static Blocage getFor(String s)
    {
    if (s == null || s.length() < 1)
      {
      return Blocage.NON;
      }
    for (Blocage b : values())
      {
      if (b.getCode() == s.charAt(0))
        {
        return b;
        }
      }
    return Blocage.NON;
    }

  public boolean equals(Blocage b)
    {
    return b.getCode() == code;
    }

  /**
   * Retourne un blocage effectif de la surveillance.
   */
  public boolean isBloque()
    {
    // Relies on declaration order: true for DEBLOC_AUTO, BLOQUE and TOTAL, false for NON and
    // ESSAI, while isBloqueEssai also includes ESSAI. Reordering the constants changes both
    // results.
    return this == DEBLOC_AUTO || ordinal() >= BLOQUE.ordinal();
    }

  public boolean isBloqueEssai()
    {
    return ordinal() >= DEBLOC_AUTO.ordinal();
    }

  public String toString()
    {
    return libelle;
    }
  }
