package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Chrono;
import com.telvalia.lib.metier.objets.Chrono.Type;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.Info.Nature;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnrChrono {

  //-------------------------
  // Chrono Relance (RELANCE)
  //-------------------------

  /**
   * Programmer une relance différée
   */
  public static boolean putRelance(InfoRecue info) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion(false) ) {
      // The display date takes priority over the processing date. The reminder fires getRelance()
      // minutes after it, for example 15 minutes after 10:00 gives 10:15.
      Date dtTrt = info.getDateAffichage() == null ? info.getDateTraite() : info.getDateAffichage();
      // The 60000L literal keeps the multiplication in long arithmetic.
      Date dtRel1 = new Date(dtTrt.getTime() + info.getRelance() * 60000L);
      String values = LBaseDeDonnee.escapeValues("frTrans=" + info.getTransId() +
      ",frTransCode=" + info.getCodeId() +
      ",type='" + Type.RELANCE.getCode() + "',sousType='1'" +
      ",dateTraitement=" + Enreg.sqlDate(dtRel1) +
      ",texte='", info.getCodeRecu(), "'" +
      ",valeur=" + info.getNewsId()
      );
      bd.executeInsert("INSERT INTO Chrono SET " + values);
    }
    return true;
  }

  /**
   * Charger une relance
   */
  public static Chrono getRelance(int transId,String codeRecu) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono "+
        "WHERE type='" + Type.RELANCE.getCode() + "' AND frTrans=" + transId + " AND texte='", codeRecu, "'");
      if ( ! set.next() ) { return null; }
      return loadFields(set);
    }
  }

  /**
   * Annuler une relance différée
   */
  public static boolean annulerRelance(InfoRecue info,String codeRecu) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion(false) ) {
      // A reminder is identified by transmitter plus received code text, so this deletes every
      // matching reminder. The method returns true if at least one row was removed.
      String where = LBaseDeDonnee.escapeValues("WHERE type='" + Type.RELANCE.getCode() + "' AND frTrans=" + info.getTransId() + " AND texte='", codeRecu, "'");
      int nbr = bd.execute("DELETE FROM Chrono " + where).getUpdateCount();
      return nbr > 0;
    }
  }

  //-----------------------------------------------------
  // Chrono Blocage (BLOCAGE)
  //-----------------------------------------------------

  /**
   * Retourne dans l'ordre : [0] Blocage sur transmetteur / [1] Blocage sur code
   */
  public static Blocage[] getBlocage(int transId,int codeId,int entId) throws SQLException {
    // Passing id -1 disables the code/entity filter, so every blocking chrono of the transmitter
    // is loaded and sorted out in memory.
    List<Chrono> chro = getAllType(transId,-1,Type.BLOCAGE,null);
    return getBlocage(chro,codeId,entId);
  }

  /**
   * Retourne le groupe Bloc[] : [0] Blocage sur transmetteur / [1] Blocage sur code
   */
  public static Blocage[] getBlocage(List<Chrono> listChro,int codId,int entId) {
    Blocage []blo = new Blocage[2];
    blo[1] = null; blo[0] = null;
    for ( Chrono chro : listChro ) {
      if ( chro.getType() != Type.BLOCAGE ) { continue; }
      int chroCod = chro.getCodeId();
      int chroEnt = chro.getEntiteId();
      // A blocking chrono with neither code nor entity applies to the whole transmitter and goes
      // in slot 0. If several exist, the last one read wins.
      if ( chroCod <= 0 && chroEnt <= 0 ) {
        blo[0] = Blocage.getFor(chro.getValeur()); }
      else {
        // For a code match, only the first blocking chrono found is kept. An entity match below
        // overwrites it, so an entity blocking takes precedence over a code blocking in slot 1.
        if ( chroCod > 0 && chroCod==codId && blo[1] == null ) { blo[1] = Blocage.getFor(chro.getValeur()); }
        if ( chroEnt > 0 && chroEnt==entId ) { blo[1] = Blocage.getFor(chro.getValeur()); }
      }
    }
    return blo;
  }

  //-------------------------
  // Chrono par Type.
  //-------------------------

  public static Chrono getType(int transId,int id,Type typ) throws SQLException {
    return getType(transId, id, typ, null);
  }

  public static Chrono getType(int transId,int id,Type typ,String sousType) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono " + EnrChrono.getWhere(transId,id,typ,sousType));
      if ( ! set.next() ) { return null; }
      return loadFields(set);
    }
  }

  public static List<Chrono> getAllType(int transId,int id,Type typ,String sousType) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      List<Chrono> chro = new ArrayList<>();
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono " + EnrChrono.getWhere(transId,id,typ,sousType));
      while ( set.next() ) {
        Chrono c = loadFields(set);
        chro.add(c);
      }
      return chro;
    }
  }


  public static List<Chrono> getAll(String types) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      List<Chrono> chro = new ArrayList<>();
      // LOCATE matches each row whose type code appears anywhere in the given string, so "types"
      // is a concatenation of type codes, for example two one-letter codes side by side.
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono where LOCATE(type,'", types, "')>0");
      while ( set.next() ) {
        Chrono c = loadFields(set);
        chro.add(c);
      }
      return chro;
    }
  }


  protected static String getWhere(int transId,int id,Type typ,String sousType) {
    String where = "";
    if ( typ != null ) { where += " AND type='"+typ.getCode()+"'"; }
    if ( sousType != null ) { where += LBaseDeDonnee.escapeValues(" AND sousType='", sousType, "'"); }
    if ( transId > 0 ) { where += " AND frTrans="+transId; }
    if ( id > 0 ) {
      // A periodic chrono whose subtype is not TEST (start/stop of a partition) is keyed by
      // entity; tests and other types are keyed by code. A null subtype is passed to Nature.getFor
      // here as it stands.
      if ( typ == Type.PERIODIQUE && Nature.getFor(sousType) != Nature.TEST ) {
        where += " AND frTransEntite="+id; // Partition d'un système
      }
      else {
        where += " AND frTransCode="+id;
      }
    }
    // Each clause is built with a leading " AND " (4 characters), which is cut off and replaced by
    // "WHERE". With no filter this returns "", so callers select the whole Chrono table.
    return where.isEmpty() ? where : "WHERE"+where.substring(4);
  }


  //-------------------------


  /**
   * Chargement du prochain chrono à traiter. <p>
   * Filtres possibles :
   * <ul>
   * <li>Périodique, retourne un chrono quelconque, périodique compris
   * <li>Autre que périodique, retourne uniquement un chrono non périodique
   * </ul>
   */
  public static Chrono getFirst(boolean periodique) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      // When periodique is false, periodic chronos are excluded, but any other type can still be
      // returned.
      String where = periodique ? "" : " WHERE type!='" + Type.PERIODIQUE.getCode() + "'";
      // idChrono breaks ties between equal dates, so the order is stable among chronos due at the
      // same moment.
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono" + where + " ORDER BY dateTraitement,idChrono LIMIT 1");
      if ( ! set.next() ) { return null; }
      return loadFields(set);
    }
  }

  /**
   * Chargement des "n" prochains chronos à traiter.
   */
  public static List<Chrono> getFirst(int nbr) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      ResultSet set = bd.executeInstruction("SELECT * FROM Chrono ORDER BY dateTraitement,idChrono LIMIT " + nbr);
      List<Chrono> listChro = new ArrayList<>();
      while ( set.next() ) {
        Chrono chro = loadFields(set);
        listChro.add(chro);
      }
      return listChro;
    }
  }

  //-----------------------------------------------------
  // Méthodes génériques
  //-----------------------------------------------------

  /**
   * Mettre à jour le chrono sur BDD
   */
  public static void updateEnreg(Chrono ch,boolean logging) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion(logging) ) {
      String values = getSetValues(ch);
      bd.execute("UPDATE Chrono SET " + values + " WHERE idChrono=" + ch.getId());
    }
  }

  /**
   * Créer un enregistrement.
   */
  public static void addChrono(Chrono chro,boolean logging) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion(logging) ) {
      String values = getSetValues(chro);
      bd.executeInsert("INSERT INTO Chrono SET " + values);
    }
  }

  /**
   * Supprimer un enregistrement.
   */
  public static void deleteEnreg(Chrono ch) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      bd.execute("DELETE FROM Chrono WHERE idChrono=" + ch.getId());
    }
  }

  /**
   * Supprimer tous les enregistrements Périodique / TEST d'un transmetteur non présents dans la liste.
   */
  public static void purgeTransTests(Transmetteur tra, List<Integer> excluded) throws SQLException {
    StringBuffer sb = new StringBuffer();
    // An empty list adds no exclusion, which deletes every periodic TEST chrono of the
    // transmitter.
    for ( Integer id : excluded ) { sb.append(" AND frTransCode!=").append(id); }
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      bd.execute("DELETE FROM Chrono WHERE frTrans=",tra.getId()," AND type='",Type.PERIODIQUE.getCode(),"' AND sousType='",Nature.TEST.getCode(),"'",sb);
    }
  }

  /**
   * Supprimer tous les enregistrements Périodique / Marché-Arrêt d'un transmetteur non présents dans la liste.
   */
  public static void purgeTransEntite(Transmetteur tra, List<Integer> excluded) throws SQLException {
    StringBuffer sb = new StringBuffer();
    // Only entity IDs are excluded, not the subtype, so both the start and stop chronos of a kept
    // entity survive.
    for ( Integer id : excluded ) { sb.append(" AND frTransEntite!=").append(id); }
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      bd.execute("DELETE FROM Chrono WHERE frTrans=",tra.getId()," AND type='",Type.PERIODIQUE.getCode(),"' AND (sousType='",Nature.MARCHE.getCode(),"' OR sousType='",Nature.ARRET.getCode(),"')",sb);
    }
  }

  //----------------------------------------
  // Méthodes de chargement / sauvegarde
  //----------------------------------------

  public static Chrono loadFields(ResultSet set) throws SQLException {
    Chrono ch = new Chrono();
    loadFields(set,ch);
    return ch;
  }

  protected static void loadFields(ResultSet set,Chrono c) throws SQLException {
    c.setId(set.getInt("idChrono"));
    c.setType(Type.getFor(set.getString("type")));
    c.setSousType(set.getString("sousType"));
    c.setTransId(set.getInt("frTrans"));
    c.setCodeId(set.getInt("frTransCode"));
    c.setEntiteId(set.getInt("frTransEntite"));
    c.setDate(set.getTimestamp("dateTraitement"));
    c.setTolerance(set.getInt("tolerance"));
    c.setLibelle(set.getString("libelle"));
    c.setTexte(set.getString("texte"));
    c.setValeur(set.getString("valeur"));
    c.setExceptionnel(Enreg.readBool(set.getString("exceptionnel")));
    c.setStrict(Enreg.readBool(set.getString("strict")));
  }

  /**
   * Enreg.writeId is applied to the IDs, while type and subtype are written verbatim, so getType()
   * must not be null.
   */
  protected static String getSetValues(Chrono ch) {
    return LBaseDeDonnee.escapeValues("frTrans=" + Enreg.writeId(ch.getTransId()) +
    ",frTransCode=" + Enreg.writeId(ch.getCodeId()) +
    ",frTransEntite=" + Enreg.writeId(ch.getEntiteId()) +
    ",type='" + ch.getType().getCode() + "',sousType='" + ch.getSousType() + "'" +
    ",dateTraitement=" + Enreg.sqlDate(ch.getDate()) +
    ",tolerance=" + ch.getTolerance() +
    ",libelle='", ch.getLibelle(), "'" +
    ",texte='", ch.getTexte(), "'" +
    ",valeur='", ch.getValeur(), "'" +
    ",exceptionnel=" + Enreg.writeBool(ch.isExceptionnel()) +
    ",strict=" + Enreg.writeBool(ch.isStrict())
    );
  }

  //-----------------------------------------------------
  // Outils
  //-----------------------------------------------------


  /**
   * Calculer le prochain tir d'après la date du dernier test.
   */
  public static Date calculNextTest(Info info,Date dernTest) {
    // The frequency is raised to at least 1 before computing the next period.
    int freq = LCompare.plancher(1, info.getFrequenceTest());
    return LDate.getNextPeriod(dernTest,freq,info.getToleranceTest());
  }

  public static int count() throws SQLException {
    return Enreg.count("Chrono");
  }

  public static int count(Chrono.Type type) throws SQLException {
    try (LBaseDeDonnee bd = Ressources.getConnexion()) {
      ResultSet set = bd.executeInstruction("SELECT count(1) FROM Chrono WHERE type='" + type.getCode() + "'");
      // count(1) always returns exactly one row, so next() is not checked.
      set.next();
      return set.getInt(1);
    }
  }

  /**
   * Changement d'heure. <p>
   * Les chronos périodiques de type Test sont décalés de 60 minutes
   * et leur tolérance est augmentée de 120.
   */
  public static void changementHeure() throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      // %c formats the type and subtype codes as single characters, so getCode() must return a
      // char here.
      bd.execute(String.format(
      "UPDATE Chrono SET dateTraitement=ADDDATE(dateTraitement,INTERVAL 60 MINUTE),tolerance=tolerance+120 WHERE type='%c' AND sousType='%c'",
        Type.PERIODIQUE.getCode(),Nature.TEST.getCode()));
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Création des chronos périodiques d'un site
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Rafraîchissement des chronos pour un site
   */
  public static void refreshSite(int siteId,PrintWriter print) throws ExceptionEntreeInexistante, ExceptionChargementImpossible, SQLException {
    Site site = new Site(siteId);
    List<Transmetteur> trans = EnrTransmetteur.getFor(site,true);
    for ( Transmetteur tra : trans ) {
      EnrTransmetteur.charger(tra);

      // Création des chronos de test cyclique:
      List<Code> codes = EnrCode.getFor(tra,true);
      // A single Chrono instance is reused for every code and entity. Each field that changes
      // between iterations must be reset explicitly, which is why codeId, entiteId and strict are
      // set inside the loops.
      Chrono chrono = new Chrono();
      chrono.setType(Type.PERIODIQUE);
      chrono.setDateNow(); // Commence maintenant
      chrono.setTransId(tra.getId());
      List<Integer> idExcl = new ArrayList<>();
      for ( Code cd : codes ) {
        if ( cd.getInfo().getNature() == Nature.TEST ) {
          int id = cd.getId();
          chrono.setCodeId(id);
          chrono.setEntiteId(0);
          chrono.setSousType(Nature.TEST.getCode());
          chrono.setTolerance(cd.getInfo().getToleranceTest());
          boolean creat = majPeriodique(chrono,id,false);
          // The list must contain every kept code before purgeTransTests is called, otherwise the
          // purge deletes chronos that are still valid.
          idExcl.add(id); // On ne supprimera que les Chrono de test cyclique de ce transmetteur dont l'ID n'est pas dans la liste
          if ( print != null ) {
            print.println(String.format("Saisie : trans[%8s] code[%s] Test cyclique (%s)", tra.getNumero(), cd.getCode(), creat ? "Creat" : "MàJ"));
          }
        }
      }
      EnrChrono.purgeTransTests(tra,idExcl); // Purge des Chronos (tests cycliques) dont le code a été supprimé.
      // The list is reused for entity IDs, and leftover code IDs would add spurious exclusions to
      // purgeTransEntite.
      idExcl.clear();

      // Mise à jour de "TestRecale" pour le transmetteur
      if ( tra.setTestRecale(codes) ) {
        try {
          EnrTransmetteur.sauverTrans(tra);
        }
        catch (SQLException e) {
          Ressources.log(e); // Ne pas s'arrêter pour ça.
        }
      }

      // Créer les Chronos de début et de fin des plages de surveillance pour les partitions:
      for ( TransEntite te : tra.getEntites() ) {
        if ( te.getType() == TransEntite.Type.PARTITION && te.getCalendriers().size() > 0 ) {
          // Two passes give one STOP chrono (i=0) and one START chrono (i=1) per partition with
          // calendars. The same ID is added twice, which is harmless in the exclusion.
          for ( int i=0; i<2; ++ i ) {
            int id = te.getId();
            chrono.setStrict(false); // Ces chronos automatiques ne sont jamais en mode strict.
            chrono.setCodeId(0);
            chrono.setEntiteId(id);
            chrono.setSousType(i==0 ? Nature.ARRET.getCode() : Nature.MARCHE.getCode());
            boolean creat = majPeriodique(chrono,id,false);
            idExcl.add(id); // On ne supprimera que les Chrono de ce transmetteur dont ce couple Entité+Nature n'est pas dans la liste
            if ( print != null ) {
              print.println(String.format("Saisie : trans[%8s] part[%02d] Horaires (%s)", tra.getNumero(), te.getNumero(), creat ? "Creat" : "MàJ"));
            }
          }
        }
      }
      EnrChrono.purgeTransEntite(tra,idExcl); // Purge des Chronos dont l'entité ou le calendrier a été supprimé.
    }
  }

  /**
   * Mise à jour d'un Chrono Périodique.
   * <ul>
   * <li>Si le Chrono n'existe pas, il est créé,
   * <li>sinon il est mis à jour s'il n'est pas exceptionnel, s'il est strict ou si le paramètre "force" est à true.
   * </ul>
   */
  public static boolean majPeriodique(Chrono chrono,int id,boolean force) throws SQLException {
    Chrono exist = EnrChrono.getType(chrono.getTransId(),id,Type.PERIODIQUE,chrono.getSousType());
    // Every created or updated periodic chrono restarts with the value "[Init]".
    chrono.setValeur("[Init]");
    if ( exist == null ) {
      EnrChrono.addChrono(chrono,false);
    }
    else if ( force || (! exist.isExceptionnel()) || exist.isStrict() ) {
      chrono.setId(exist.getId());
      // On update, the date is reset to now, overriding the date set by the caller.
      chrono.setDate(new Date()); // Commence maintenant
      EnrChrono.updateEnreg(chrono,false);
    }
    else { return false; }
    // Returns true on creation and false on update or when nothing is written, so callers cannot
    // tell an update from a skip.
    return exist==null;
  }
}
