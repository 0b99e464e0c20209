package com.telvalia.lib.metier.objets;

import java.util.Date;

/**
 * Description d'une alarme.
 */
public class Alarme extends News
  {

  /**
   * Mode d'alarme.
   */
  public enum ModeAlarme
    {
    NORMAL('-', "Normal"), ESSAI('E', "Essai"), DIFFEREE('D', "Différée"), ATTENTE('A', "En attente"),
    RAPPEL('R', "Rappel"), RAPPEL_MHS('H', "Rappel /MHS"), CONSULT('?', "Consultation"), CR_SAISI('S', "CR saisi");
    private final char code;
    private final String libelle;

    ModeAlarme(char c, String lib)
      {
      this.code = c;
      this.libelle = lib;
      }

    public char getCode()
      {
      return code;
      }

    /**
     * Null, empty or unknown codes all map to NORMAL, never null.
     */
    public static ModeAlarme getFor(String m)
      {
      if (m == null || m.length() < 1)
        {
        return NORMAL;
        }
      for (ModeAlarme b : values())
        {
        if (b.getCode() == m.charAt(0))
          {
          return b;
          }
        }
      return NORMAL;
      }

    /**
     * Retourne true si l'alarme doit etre generee au premier plan.
     */
    public boolean isFirst()
      {
      // Relies on declaration order: NORMAL, ESSAI and DIFFEREE are first-plan, every constant
      // from ATTENTE onward is not.
      return ordinal() < ATTENTE.ordinal();
      }

    /**
     * Alarme en attente de phase ulterieure (n'apparait pas dans la liste principale).
     */
    public boolean isAttente()
      {
      return this == ATTENTE || isRappel();
      }

    /**
     * Retourne true si l'alarme peut etre relancee.
     */
    public boolean isRelancable()
      {
      return this == NORMAL || this == DIFFEREE;
      }

    /**
     * @return true si l'etat est un rappel ou rappel MHS
     */
    public boolean isRappel()
      {
      return this == RAPPEL || this == RAPPEL_MHS;
      }

    public String toString()
      {
      return libelle;
      }

    /**
     * Folds rappel, delayed, waiting and test modes back to NORMAL; CONSULT and CR_SAISI are kept.
     */
    public static ModeAlarme compMode(ModeAlarme m)
      {
      switch (m)
        {
        case RAPPEL:
        case RAPPEL_MHS:
        case DIFFEREE:
        case ATTENTE:
        case ESSAI:
          return NORMAL;

        default:
          return m;
        }
      }
    }

  /**
   * Etat de traitement de l'alarme.
   */
  public enum EtatTraitement
    {
    LIBRE('-'), ENCOURS('T');
    private final char code;

    EtatTraitement(char c)
      {
      this.code = c;
      }

    public char getCode()
      {
      return code;
      }

    public static EtatTraitement getFor(String eta)
      {
      if (eta == null || eta.length() < 1)
        {
        return LIBRE;
        }
      for (EtatTraitement t : values())
        {
        if (t.code == eta.charAt(0))
          {
          return t;
          }
        }
      return LIBRE;
      }

    /**
     * Overload, not an override of Object.equals; a null argument throws.
     */
    public boolean equals(EtatTraitement e)
      {
      return e.getCode() == code;
      }
    }

  public static final int ID_INTERRO = -1;
  public static final int ID_SAISIE = -2;

  private int priorite;
  private ModeAlarme modeAlarme;
  private EtatTraitement traitement;
  private Date dateRappel;
  private int numAcquit;
  private int nbrIdentique;
  private String operateur;
  private boolean siteTrt;


  public Alarme()
    {
    }

  public Alarme(int id)
    {
    super(id);
    }


  /**
   * Retourne l'etat du traitement de l'alarme.
   *
   * @return etat
   */
  public EtatTraitement getTraitement()
    {
    return traitement;
    }

  public void setTraitement(EtatTraitement trt)
    {
    traitement = trt;
    }

  /**
   * Retourne le niveau de priorite de l'alarme.
   *
   * @return numerique
   */
  @Override
  public int getPriorite()
    {
    return priorite;
    }

  public int getPrioriteAffichage()
    {
    return priorite + getClassePriorite();
    }

  /**
   * Classe prioritaire cumulee a la classe de priorite.
   *
   * @return numerique
   */
  public int getClassePriorite()
    {
    int prio = 0;
    if (getBlocage() != Blocage.NON)
      {
      prio += 10;
      }
    if (!getModeAlarme().isFirst())
      {
      prio += 20;
      }
    return prio;
    }

  @Override
  public void setPriorite(int pri)
    {
    priorite = pri;
    }

  /**
   * Retourne le mode de l'alarme.
   *
   * @return mode
   */
  public ModeAlarme getModeAlarme()
    {
    return modeAlarme;
    }

  public void setModeAlarme(ModeAlarme mode)
    {
    modeAlarme = mode;
    }

  /**
   * Retourne la date de rappel de l'alarme.
   *
   * @return Date ou null
   */
  public Date getDateRappel()
    {
    return dateRappel;
    }

  /**
   * Date de rappel en attente.
   *
   * @param dateRappel date de rappel
   */
  public void setDateRappel(Date dateRappel)
    {
    this.dateRappel = dateRappel;
    }

  /**
   * Retourne la date et heure de l'alarme (ou du rappel si celui-ci est defini).
   *
   * @return date
   */
  public Date getDateTraitement()
    {
    Date dtAff = getDateAffichage();
    if (dtAff == null)
      {
      return dateRappel;
      }
    return dateRappel == null
            ? dtAff
            : dateRappel;
    }

  /**
   * Numero d'acquit associe en cas de traitement.
   *
   * @return numerique
   */
  public int getNumAcquit()
    {
    return numAcquit;
    }

  public void setNumAcquit(int num)
    {
    this.numAcquit = num;
    }

  /**
   * Nombre d'alarmes identiques.
   *
   * @return numerique
   */
  public int getNbrIdentique()
    {
    return nbrIdentique;
    }

  public void setNbrIdentique(int nbr)
    {
    this.nbrIdentique = nbr;
    }

  /**
   * Operateur de traitement de l'alarme.
   *
   * @return nom ou null
   */
  public String getOperateur()
    {
    return operateur;
    }

  /**
   * Operateur.
   *
   * @param ope nom ou null
   */
  public void setOperateur(String ope)
    {
    operateur = ope;
    }

  /**
   * @return true si un operateur traite
   */
  public boolean isSiteTrt()
    {
    return siteTrt;
    }

  /**
   * @param trt true si un operateur traite
   */
  public void setSiteTrt(boolean trt)
    {
    siteTrt = trt;
    }
  }
