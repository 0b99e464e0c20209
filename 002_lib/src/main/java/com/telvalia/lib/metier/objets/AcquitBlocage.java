/*
 * Builds a blocking acknowledgement: debutBlocage and finBlocage write the target kind into the
 * inherited sub-type string, and debutBlocage also appends the Blocage code. They add the INFO or
 * ZONE code and an optional end date as XML data, then set the date, and getModeBlocage decodes
 * the string. For example debutBlocage(ZONE, "12", BLOQUE, null) stores "ZB" with zon=12, while
 * finBlocage(SITE, x) stores "S", which reads back as NON.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;

import java.util.Date;

public class AcquitBlocage extends Acquit
  {
  public enum SousType
    {
    SITE("Site"), TRANS("Transmetteur"), INFO("Information"), ZONE("Zone");
    private final String libelle;

    SousType(String lib)
      {
      this.libelle = lib;
      }

    public char getCode()
      {
      // Codes are the first letter of the constant name (S, T, I, Z), so a new constant sharing a
      // first letter would make getFor return the earlier one.
      return name().charAt(0);
      }

    public static SousType getFor(String str)
      {
      if (str == null || str.length() < 1)
        {
        return null;
        }
      for (SousType t : values())
        {
        if (t.getCode() == str.charAt(0))
          {
          return t;
          }
        }
      return null;
      }

    public String toString()
      {
      return libelle;
      }
    }


  public AcquitBlocage()
    {
    super(TypeAcquit.BLOCAGE);
    }

  public void debutBlocage(SousType type, String code, Blocage blocage, Date dateFin)
    {
    setModeBlocage(type, code, blocage);
    if (dateFin != null)
      {
      addDonneesXml("date", Enreg.date2str(dateFin));
      }
    }

  public void finBlocage(SousType type, String code)
    {
    setModeBlocage(type, code, null);
    }

  private void setModeBlocage(SousType type, String cdzn, Blocage blocage)
    {
    String ssType = String.valueOf(type.getCode());
    if (blocage != null)
      {
      ssType += blocage.getCode();
      }
    setSousType(ssType);
    if (type == SousType.INFO)
      {
      addDonneesXml("cod", cdzn);
      }
    if (type == SousType.ZONE)
      {
      addDonneesXml("zon", cdzn);
      }
    setDate();
    }

  public Blocage getModeBlocage()
    {
    String ssType = getSousType();
    if (ssType.length() < 2)
      {
      return Blocage.NON;
      }
    // Only the second character matters here, because Blocage.getFor reads just the first
    // character of this remainder and falls back to NON on an unknown code.
    return Blocage.getFor(ssType.substring(1));
    }

  }
