/*
 * Reads, writes and deletes CnsExcept rows through SQL built as strings. getAll gathers the rows
 * linked to a transmetteur's site organismes, its site or the transmetteur itself. It can narrow
 * them to one code and to rows active now, then returns them sorted. put inserts or updates
 * depending on the id. The loadFields methods copy the scalar columns into an object.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.objets.CnsExcept;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.Transmetteur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnrCnsExcept {

  /**
   * Charger les CnsExcept applicables à un transmetteur donné.
   */
  public static List<CnsExcept> getAll(Transmetteur trans,Code codeCns,boolean filtre) throws ExceptionChargementImpossible {
    // The parenthesised OR group matches any linked level. For example, site 7 with organismes 3
    // and 5 and trans 12 gives "(frOrganisme=3 OR frOrganisme=5 OR frSite=7 OR frTrans=12)". With
    // no site it gives just "(frTrans=12)".
    String where = "(";
    Site site = trans.getSite();
    if ( site != null ) {
      for ( Organisme org : site.getOrganismes() ) {
        where += "frOrganisme=" + org.getId() + " OR ";
      }
      where += "frSite=" + site.getId() + " OR ";
    }
    where += "frTrans=" + trans.getId() + ")";
    // Because the OR group is closed by its parentheses, this filter applies to every level. It
    // keeps only active rows whose debut–fin window strictly contains the database's current time.
    if ( filtre ) {
      where += " AND Active='o' AND (debut<NOW() AND fin>NOW())";
    }
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      ResultSet set = bd.executeInstruction("SELECT * FROM CnsExcept WHERE " + where);
      List<CnsExcept> tabCns = new ArrayList<>();
      while ( set.next() ) {
        CnsExcept cns = new CnsExcept(set.getInt("idCnsExcept"));
        int org = set.getInt("frOrganisme");
        int sit = set.getInt("frSite");
        int tra = set.getInt("frTrans");
        int cod = set.getInt("frTransCode");
        // A row tied to a code (cod > 0) is kept only when it is codeCns's code. Rows with no code
        // are always kept, and when codeCns is null every row is kept.
        if ( codeCns != null && cod > 0 ) { if ( cod != codeCns.getId() ) { continue; } }
        cns.setTypeAndId(org, sit, tra, cod);
        EnrCnsExcept.loadFields(set,cns);
        tabCns.add(cns);
      }
      set.close();
      // Uses CnsExcept's natural ordering, so CnsExcept must be Comparable.
      Collections.sort(tabCns);
      return tabCns;
    } catch (SQLException e) {
      // Any SQL failure, including one while reading rows, surfaces as
      // ExceptionChargementImpossible with the cause attached.
      throw new ExceptionChargementImpossible("Erreur lecture CnsExceptLien / CnsExcept", e);
    }
  }

  //----------------------------------------
  // Méthodes de chargement / sauvegarde
  //----------------------------------------

  public static void put(CnsExcept cns) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      String values = LBaseDeDonnee.escapeValues("login='", cns.getLogin(), "',active=" + Enreg.writeBool(cns.isActive()) +
      ",frOrganisme=" + Enreg.writeId(cns.getFrOrganisme()) +
      ",frSite=" + Enreg.writeId(cns.getFrSite()) +
      ",frTrans=" + Enreg.writeId(cns.getFrTrans()) +
      ",frTransCode=" + Enreg.writeId(cns.getFrTransCode()) +
      ",debut=" + Enreg.sqlDate(cns.getDebut()) +
      ",fin=" + Enreg.sqlDate(cns.getFin()) +
      ",justificatif='", cns.getJustificatif(), "'" +
      ",texte='", cns.getTexte(), "'"
      );
      // An id of -1 marks an unsaved object. The generated key from the insert is written back to
      // it, so a second put updates that row.
      if ( cns.getId() == -1 ) {
        ResultSet set = bd.executeInsert("INSERT CnsExcept SET " + values);
        set.next();
        cns.setId(set.getInt(1));
        set.close();
      }
      else {
        bd.execute("UPDATE CnsExcept SET " + values + " WHERE idCnsExcept=" + cns.getId());
      }
    }
  }

  public static CnsExcept loadFields(ResultSet set) throws SQLException {
    CnsExcept cns = new CnsExcept();
    loadFields(set,cns);
    return cns;
  }

  /**
   * Sets only the scalar columns; the organisme/site/trans/code links are not read here, and
   * getAll sets them separately through setTypeAndId.
   */
  public static void loadFields(ResultSet set,CnsExcept cns) throws SQLException {
    cns.setId(set.getInt("idCnsExcept"));
    cns.setLogin(set.getString("login"));
    cns.setActive(Enreg.readBool(set.getString("active")));
    cns.setDebut(set.getTimestamp("debut"));
    cns.setFin(set.getTimestamp("fin"));
    cns.setJustificatif(set.getString("justificatif"));
    cns.setTexte(set.getString("texte"));
  }

  public static void delete(CnsExcept cns) throws SQLException {
    try ( LBaseDeDonnee bd = Ressources.getConnexion() ) {
      bd.execute("DELETE FROM CnsExcept WHERE idCnsExcept=" + cns.getId());
    }
  }

}
