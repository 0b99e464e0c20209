/*
 * Record of a supervisor action: a kind from Type, a free sub-type string, optional references to
 * a transmitter, code and entity, and a date with a tolerance, plus text fields. Instances are
 * ordered and compared by id alone, so two records with the same id sort and test equal whatever
 * their other fields. Type letters are read from the first character of a stored string, and
 * setSousType(char) turns a single-character SSTYPE constant into a one-character sub-type string.
 */
package com.telvalia.lib.metier.objets;

import java.util.Date;

/**
 * Action du superviseur.
 */
public class Chrono implements Comparable<Chrono>
  {
  public static final String VALEUR_INIT_PERIOD = "[Init]";

  public static final char SSTYPE_SUIVI_TRANS = 'T';
  public static final char SSTYPE_SUIVI_MARCHE = 'M';
  public static final char SSTYPE_SUIVI_ARRET = 'A';
  public static final char SSTYPE_SUIVI_CODE = 'C';
  public static final char SSTYPE_SUIVI_ZONE = 'Z';
  public static final char SSTYPE_SUIVI_PRESTA = 'i';

  public static final char SSTYPE_SUIVI_CONSERVER = '+';
  public static final char SSTYPE_SUIVI_ABSENCE = '#';


  private int id;
  private Type type;
  private String sousType = "";
  /**
   * Reference ids start at -1 and text fields at empty strings, so an unfilled record returns no
   * null from these getters; date and type stay null until set.
   */
  private int frTrans = -1;
  private int frCode = -1;
  private int frEntite = -1;
  private Date date;
  private Integer tolerance = 0;
  private String libelle = "";
  private String texte = "";
  private String valeur = "";
  private boolean exceptionnel = false;
  private boolean strict = false;


  public Chrono()
    {
    }

  public Chrono(int id)
    {
    this();
    this.id = id;
    }


  public enum Type
    {
    RECHARGE('*'), MANUELLE('M'), GENEREE('G'), RELANCE('+'),
    PERIODIQUE('P'), EXCEP_DIFF('D'), BLOCAGE('B'), ACQUIT('A'),
    PRESTA('I'), SUIVI('R'), LDD('L'), SYSTEME('S');
    private final char code;

    Type(char c)
      {
      this.code = c;
      }

    public char getCode()
      {
      return code;
      }

    /**
     * Unlike Blocage.getFor, this returns null for null, empty or unknown input, so callers must
     * handle a missing type; only the first character is compared, e.g. "Pxyz" gives PERIODIQUE.
     */
    public static Type getFor(String type)
      {
      if (type == null || type.length() < 1)
        {
        return null;
        }
      for (Type t : values())
        {
        if (t.getCode() == type.charAt(0))
          {
          return t;
          }
        }
      return null;
      }
    }


  public int getId()
    {
    return id;
    }

  public void setId(int id)
    {
    this.id = id;
    }

  public Type getType()
    {
    return type;
    }

  public void setType(Type tp)
    {
    type = tp;
    }

  public String getSousType()
    {
    return sousType;
    }

  public void setSousType(String sstp)
    {
    sousType = sstp;
    }

  public void setSousType(char code)
    {
    this.sousType = String.valueOf(code);
    }

  public int getTransId()
    {
    return frTrans;
    }

  /**
   * The Integer argument is unboxed into an int field, so passing null throws
   * NullPointerException.
   */
  public void setTransId(Integer trans)
    {
    frTrans = trans;
    }

  public int getCodeId()
    {
    return frCode;
    }

  public void setCodeId(Integer code)
    {
    frCode = code;
    }

  public int getEntiteId()
    {
    return frEntite;
    }

  /**
   * Entite a laquelle la chrono se rapporte.
   *
   * @param entite id
   */
  public void setEntiteId(int entite)
    {
    frEntite = entite;
    }

  public Date getDate()
    {
    return date;
    }

  public void setDate(Date dt)
    {
    date = dt;
    }

  public void setDateNow()
    {
    date = new Date();
    }

  public int getTolerance()
    {
    return tolerance;
    }

  /**
   * Tolerance sur la date.
   *
   * @param tol tolerance
   */
  public void setTolerance(int tol)
    {
    tolerance = tol;
    }

  public String getLibelle()
    {
    return libelle;
    }

  public void setLibelle(String lib)
    {
    libelle = lib;
    }

  public String getTexte()
    {
    return texte;
    }

  public void setTexte(String txt)
    {
    texte = txt;
    }

  public String getValeur()
    {
    return valeur;
    }

  public void setValeur(String val)
    {
    valeur = val;
    }

  /**
   * @return true si le chrono est exceptionnel
   */
  public boolean isExceptionnel()
    {
    return exceptionnel;
    }

  public void setExceptionnel(boolean excep)
    {
    this.exceptionnel = excep;
    }

  public boolean isStrict()
    {
    return strict;
    }

  /**
   * Mode strict du chrono.
   *
   * @param str true si strict
   */
  public void setStrict(boolean str)
    {
    this.strict = str;
    }

  public int compareTo(Chrono chro)
    {
    // Ascending by id: ids 3 and 7 give -4, so 3 sorts first.
    return id - chro.getId();
    }

  public boolean equals(Chrono chro)
    {
    // This overloads rather than overrides Object.equals, so it is chosen only when the argument's
    // static type is Chrono.
    return id == chro.getId();
    }
  }
