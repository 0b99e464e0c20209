package com.telvalia.lib.metier.objets;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrEtatTempo;
import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LTimeout;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * Definition des alertes du logiciel et de leur etat.
 */
public class Alerte
  {
  /**
   * Intervalle minimal en minutes entre deux regenerations eventuelles d'une alerte active.
   */
  private static final int TIMOUT_REGEN_ALERTE = 10;

  /**
   * Definition des alertes de l'application generable par le superviseur et leur code associe
   * dans la chaine alarme.
   */
  public enum Type
    {
    /**
     * Codes are not unique: several types share "101", "110", "111" or "120", so a code cannot be
     * mapped back to one type.
     */
    ABS_DIALOGUE("101", "201"), ABS_RECEP("102", "202"),
    TRAME_INVALIDE("110", "210"), TRAME_INV_PERSIST("111", null), TRAME_ACCEPTABLE("115", null), TRAME_INCONNUE("116", null),
    ERROR_TRAITE("117", null),
    HEURE_DIFF("120", "220"), ARRET_SUPERVISEUR("101", "201"), BLOCAGE_PERIOD("110", "210"),
    ARRET_PERIOD("111", null), SUPPR_PERIOD("112", null),

    REPORT_ALARMES("120", "220"), REPORT_MANQUE_SMS("121", null),
    ARRET_SAUVEGARDE("123", "223"), ARRET_REPLICATION("124", "224"), ESPACE_DISQUE("125", "225"),

    ALERTE_ERREUR_INIT("140", null), ALERTE_ERREUR_RUN("141", "241"),
    ALERTE_SIGNAL("142", "242"), ALERTE_HYPERV("143", "243"), ALERTE_GASOIL("144", "244"),
    ALERTE_FRONTAL("150", "250"), ALERTE_HOMME_MORT_TEST("151", null), ALERTE_HOMME_MORT_ALERTE("152", "252"),
    ALERTE_COUPURE_INTERNET("160", "260"),

    NOUVELLE_VERSION("190", null), LICENCE_INVALIDE("199", null),;
    private final String codeAla;
    private final String codeFin;

    Type(String ala, String fin)
      {
      this.codeAla = ala;
      this.codeFin = fin;
      }

    /**
     * Retourne le code associe a l'alarme ou a la fin d'etat.
     *
     * @param ala alarme(true) ou fin(false)
     * @return code ou null si pas de code pour la fin
     */
    public String getCode(boolean ala)
      {
      return ala ? codeAla : codeFin;
      }

    /**
     * Format des codes par defaut.
     *
     * @return format CESA
     */
    public static Format getFormatCodes()
      {
      return Format.CESA;
      }
    }

  /**
   * Etat d'une alerte, eventuellement memorise en base.
   */
  public static class EtatAlerte
    {
    private final Type type;
    private boolean alerte;
    private boolean reGenAlerte;

    private final String cleEtat;
    private final boolean memo;

    /**
     * Shared by all instances and loaded once; after a read failure it stays null and is retried
     * by the next constructor.
     */
    private static Map<String, EtatTempo> mapEtats;


    /**
     * Constructeur par defaut de l'etat d'une alerte.
     *
     * @param al   type
     * @param memo alerte memorisee
     */
    public EtatAlerte(Type al, boolean memo)
      {
      this(al, -1, memo);
      }

    /**
     * Constructeur pour une alerte portee par chaque voie. Le numero de la voie est injecte dans
     * la cle associee a l'alerte.
     *
     * @param al      type
     * @param numVoie numero de la voie (aucune voie si inferieur a zero)
     * @param memo    alerte memorisee
     */
    public EtatAlerte(Type al, int numVoie, boolean memo)
      {
      this.type = al;
      this.alerte = false;
      this.reGenAlerte = false;
      this.memo = memo;
      // Key is the voie number or "-" followed by the type name, e.g. voie 2 with ABS_RECEP gives
      // "2ABS_RECEP".
      cleEtat = (numVoie < 0
              ? "-"
              : String.valueOf(numVoie))
              + al.name();
      if (mapEtats == null)
        {
        try
          {
          mapEtats = EnrEtatTempo.readEtatTempo("Superv");
          }
        catch (SQLException e)
          {
          Ressources.log(e);
          }
        }
      if (memo && mapEtats != null)
        {
        EtatTempo etat = mapEtats.get(cleEtat);
        if (etat != null)
          {
          alerte = Enreg.readBool(etat.valeur);
          // A stored state younger than TIMOUT_REGEN_ALERTE minutes forces the next isGenere to
          // regenerate once even if the state is unchanged.
          this.reGenAlerte = LDate.diffMinutes(new Date(), etat.date) < TIMOUT_REGEN_ALERTE;
          }
        }
      }

    /**
     * Retourne le type de l'alerte.
     *
     * @return type
     */
    public Type getType()
      {
      return type;
      }

    /**
     * Retourne le code d'alarme ou de fin selon l'etat actuel de l'alerte.
     *
     * @return code ou null si pas de code
     */
    public String getCodeActif()
      {
      return type.getCode(this.alerte);
      }

    /**
     * Juge si l'alerte doit etre re-generee selon le nouvel etat de la surveillance.
     *
     * @param onOff true si alerte
     * @return true si l'alerte doit etre re-generee
     */
    public boolean isGenere(boolean onOff)
      {
      if (type.getCode(false) == null)
        {
        this.alerte = onOff;
        return onOff;
        }
      else if (alerte == onOff && !reGenAlerte)
        {
        return false;
        }
      else
        {
        reGenAlerte = false;
        setAlerte(onOff);
        return true;
        }
      }

    /**
     * When memo, each change writes 'o' or 'n' under cleEtat; a write failure is logged and the
     * in-memory state is still changed.
     */
    private void setAlerte(boolean onOff)
      {
      alerte = onOff;
      if (memo)
        {
        try
          {
          // Ecriture memorisee
          String valeur = String.valueOf(alerte
                  ? 'o'
                  : 'n');
          EtatTempo etat = new EtatTempo(valeur);
          EnrEtatTempo.write("Superv", cleEtat, etat);
          }
        catch (SQLException e)
          {
          Ressources.log(e);
          }
        }
      }

    /**
     * Retourne l'etat actuel de l'alerte.
     *
     * @return true si alerte
     */
    public boolean isAlerte()
      {
      return alerte;
      }
    }


  /**
   * Alerte dotee d'un timer relance a chaque fin d'alerte.
   */
  public static class EtatTimeout extends EtatAlerte
    {
    public LTimeout timeout = new LTimeout();


    public EtatTimeout(Type type, boolean memo)
      {
      super(type, memo);
      }

    /**
     * A restored active alert starts with its timer forced; the two-argument constructor does not
     * do this.
     */
    public EtatTimeout(Type type, int numVoie, boolean memo)
      {
      super(type, numVoie, memo);

      if (isAlerte())
        {
        timeout.force();
        }
      }

    @Override
    public boolean isGenere(boolean on)
      {
      // Timer restarts on every off report, whether or not an alert was generated.
      boolean ret = super.isGenere(on);
      if (!on)
        {
        timeout.restart();
        }
      return ret;
      }
    }
  }
