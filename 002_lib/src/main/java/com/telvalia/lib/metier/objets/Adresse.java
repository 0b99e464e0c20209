/*
 * Holds an address with optional coordinates and a free search string, and derives from them
 * validity, emptiness, a display string and a map query. The text components are used through
 * String methods, so they must be non-null; the no-arg and id constructors set them to empty
 * strings. Coordinates of exactly 0 count as unset in isGeoloc and getMapsRecherche, and getDegres
 * returns 0 for empty or unparsable input.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LString;

/**
 * Classe conteneur pour une adresse complete code en base de donnees.
 */
public class Adresse extends ObjetBaseId
  {
    private String adresse1;
    private String adresse2;
    private String codePostal;
    private String ville;
    private double latitude = 0;
    private double longitude = 0;
    private String recherche;


    public Adresse(int id, String adresse1, String adresse2, String codePostal, String ville)
      {
      super(id);
      this.adresse1 = adresse1;
      this.adresse2 = adresse2;
      this.codePostal = codePostal;
      this.ville = ville;
      }

    public Adresse()
      {
      setId(-1);
      adresse1 = "";
      adresse2 = "";
      codePostal = "";
      ville = "";
      }

    public Adresse(int id)
      {
      this();
      setId(id);
      }

    public Adresse(String adresse1, String adresse2, String codePostal, String ville)
      {
      this.adresse1 = adresse1;
      this.adresse2 = adresse2;
      this.codePostal = codePostal;
      this.ville = ville;
      }

    public String getAdresse1()
      {
      return adresse1;
      }

    public void setAdresse1(String adresse1)
      {
      this.adresse1 = adresse1;
      }

    public String getAdresse2()
      {
      return adresse2;
      }

    public void setAdresse2(String adresse2)
      {
      this.adresse2 = adresse2;
      }

    public String getCodePostal()
      {
      return codePostal;
      }

    public void setCodePostal(String codePostal)
      {
      this.codePostal = codePostal;
      }

    public String getVille()
      {
      return ville;
      }

    public void setVille(String ville)
      {
      this.ville = ville;
      }

    public double getLatitude()
      {
      return latitude;
      }

    /**
     * @param lat degres
     */
    public void setLatitude(double lat)
      {
      latitude = lat;
      }

    public double getLongitude()
      {
      return longitude;
      }

    public void setLongitude(double lng)
      {
      longitude = lng;
      }

    public String getRecherche()
      {
      return recherche;
      }

    public void setRecherche(String recherche)
      {
      this.recherche = recherche;
      }


    /**
     * Teste si l'id et les composantes de l'adresse sont identiques.
     */
    @Override
    public boolean equals(Object o)
      {
      if (!(o instanceof Adresse))
        {
        return false;
        }
      Adresse a = (Adresse) o;
      // Latitude, longitude and the search string take no part in equality, only the id and the
      // four text components.
      return getId() == a.getId()
              && a.adresse1.equals(adresse1)
              && a.adresse2.equals(adresse2)
              && a.codePostal.equals(codePostal)
              && a.ville.equals(ville);
      }

    @Override
    public boolean isValid()
      {
      // adresse2 is optional for validity; the first line, postcode and town must all be
      // non-empty.
      return !adresse1.isEmpty()
              && !codePostal.isEmpty()
              && !ville.isEmpty();
      }

    @Override
    public boolean isEmpty()
      {
      return adresse1.isEmpty()
              && adresse2.isEmpty()
              && ville.isEmpty()
              && codePostal.isEmpty();
      }

    /**
     * Retourne true si l'adresse peut etre geolocalisee (coordonnees, ville ou recherche renseignees).
     *
     * @return true si adresse geolocalisable
     */
    public boolean isGeoloc()
      {
      // Either coordinate being non-zero is enough, and a town alone also qualifies even without
      // coordinates.
      return latitude != 0 || longitude != 0
              || !ville.isEmpty()
              || !LString.isEmpty(recherche);
      }

    public String toString()
      {
      return getString(" - ");
      }

    public String getString(String sep)
      {
      String adresse = "";
      String str;
      boolean flagSep = false;

      // Walks the four components in order and writes a separator only when the previous component
      // was non-empty; the separator before the town is always a space. With "1 rue A", "",
      // "75001", "Paris" and " - ", the empty adresse2 still receives " - " but sets no flag, so
      // the postcode follows directly, giving "1 rue A - 75001 Paris".
      for (int i = 0; i < 4; i++)
        {
        if (i == 0)
          {
          str = adresse1;
          }
        else if (i == 1)
          {
          str = adresse2;
          }
        else if (i == 2)
          {
          str = codePostal;
          }
        else
          {
          sep = " ";
          str = ville;
          }
        if (flagSep)
          {
          adresse += sep;
          }
        flagSep = false;
        if (!str.isEmpty())
          {
          adresse += str;
          flagSep = true;
          }
        }
      return adresse;
      }

    /**
     * Extrait une position GPS en degres d'une chaine lue.
     *
     * @param text chaine decrivant la position
     * @return valeur en degres decimaux
     */
    public static double getDegres(String text)
      {
      if (LString.isEmpty(text))
        {
        return 0;
        }
      try
        {
        // Parses plain decimal degrees such as "48.85"; any parse failure falls back to 0, the
        // same value that means no coordinate.
        return Double.valueOf(text);
        }
      catch (Exception e)
        {
        return 0;
        }
      }


    /**
     * Retourne une chaine appropriee a passer a sa map geographique selon les donnees de l'adresse.
     *
     * @return chaine de recherche
     */
    public String getMapsRecherche()
      {
      // The search string comes first, then coordinates, then the text address; only latitude is
      // tested, so a position on latitude 0 falls through to the text. Coordinates give e.g.
      // "48.85,2.35"; the text form joins adresse1, adresse2 and ville with spaces, leaving a
      // double space when adresse2 is empty.
      if (!LString.isEmpty(recherche))
        {
        return recherche;
        }
      else if (latitude != 0)
        {
        return latitude + "," + longitude;
        }
      else
        {
        return String.format("%s %s %s", adresse1, adresse2, ville);
        }
      }


  }
