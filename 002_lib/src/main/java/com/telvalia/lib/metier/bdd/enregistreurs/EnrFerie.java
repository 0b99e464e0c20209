package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Ferie;
import com.telvalia.lib.metier.objets.FerieJour;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Accès à la base de données pour la classe Ferie.
 *
 */
public class EnrFerie {

    /**
     * Loads the name and then replaces the list of days. Throws ExceptionEntreeInexistante when no
     * Ferie row has this id.
     */
    public static void charger(Ferie ferie) throws SQLException, ExceptionEntreeInexistante, ExceptionValeurInvalide {
        // Acces a la base de donnees
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Recuperation des champs de la table Ferie
            ResultSet rs = bd.executeInstruction("SELECT nom FROM Ferie WHERE idFerie=", ferie.getId());
            if (!rs.next()) throw new ExceptionEntreeInexistante();
            ferie.setNom(rs.getString(1));
            // Cleared first so that reloading the same object does not duplicate days.
            ferie.getJours().clear();
            rs = bd.executeInstruction("SELECT date FROM FerieJour WHERE frFerie=", ferie.getId());
            while (rs.next()) {
                FerieJour fj = new FerieJour(ferie.getId());
                // Copies the time into the Date already held by the FerieJour. A null date column
                // would throw NullPointerException here.
                fj.getDate().setTime(rs.getDate(1).getTime());
                ferie.getJours().add(fj);
            }
            ferie.setSaved(true);
        }
    }

    /**
     * Enregistre ou modifie une ferie en bdd.
     *
     * @param ferie à enregistrer
     * @return vrai si l'enregistrement a reussi
     * @throws ExceptionErreurEnregistrement Exception BDD éventuelle (+ comporte la précédente)
     */
    public static boolean sauver(Ferie ferie) throws ExceptionErreurEnregistrement {
        // Controle validite saisie des donnees
        if (ferie.isEmpty()) return false;
        // An empty or invalid ferie returns false without touching the database.
        if (!ferie.isValid()) return false;
        // Enregistrement
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String values = LBaseDeDonnee.escapeValues("nom='", ferie.getNom(), "'");
            // si id=-1, c'est une creation
            if (ferie.getId() == -1) {
                ResultSet rs = bd.executeInsert("INSERT Ferie SET " + values);
                // The generated key is stored back so that the days inserted below refer to the
                // new row.
                rs.next();
                ferie.setId(rs.getInt(1));
            } else {
                bd.executeInstruction("UPDATE Ferie SET " + values +
                        " WHERE idFerie=", ferie.getId());
            }
            // Days are replaced as a whole. All stored rows are deleted and the current list is
            // inserted again, so removed days disappear.
            bd.execute("DELETE FROM FerieJour WHERE frFerie=", ferie.getId());
            int n = ferie.getJours().size();
            // Il peut ne pas y avoir de jour
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    FerieJour fj = (FerieJour) ferie.getJours().get(i);
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(fj.getDate());
                    // Written as yyyy/MM/dd using the default calendar. Calendar.MONTH counts from
                    // 0, so January (0) becomes 01.
                    values = "frFerie=" + ferie.getId() + ",date='"
                            + String.format("%04d/%02d/%02d",
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH) + 1,
                            cal.get(Calendar.DAY_OF_MONTH))
                            + "'";
                    bd.executeInstruction("INSERT INTO FerieJour SET " + values);
                }
            }
            ferie.setSaved(true);
            return true;
        } catch (SQLException ex) {
            throw new ExceptionErreurEnregistrement(ex);
        }
    }

    /**
     * Days are deleted before the ferie that they reference. This always returns true, and
     * failures surface as SQLException.
     */
    public static boolean supprimer(Ferie ferie) throws SQLException {
        // Suppression de la bdd
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM FerieJour WHERE frFerie=", ferie.getId());
            bd.execute("DELETE FROM Ferie WHERE idFerie=", ferie.getId());
            ferie.setSaved(false);
            return true;
        }
    }

    public static List<Ferie> getAll() throws ExceptionChargementImpossible {
        // Ids are collected first. Each ferie is then loaded through charger, which opens its own
        // connection.
        ArrayList<Ferie> Feries = new ArrayList<>();
        // Connexion a la base de donnees
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Lecture des identifiants de la table Ferie
            ResultSet rs = bd.executeInstruction("SELECT idFerie FROM Ferie");
            while (rs.next()) {
                Ferie fr = new Ferie();
                fr.setId(rs.getInt(1));
                Feries.add(fr);
            }
            for (Ferie fr : Feries) {
                // A failure on any single ferie aborts the whole list with
                // ExceptionChargementImpossible.
                charger(fr);
            }
        } catch (ExceptionEntreeInexistante | ExceptionValeurInvalide | SQLException sqlex) {
            throw new ExceptionChargementImpossible(sqlex);
        }
        return Feries;
    }

    /**
     * Construction de la liste des nombres de sites.
     *
     * @param Feries liste des fériés
     * @return Liste des nombres de sites
     * @throws SQLException Exception BDD éventuelle
     */
    public static List<Integer> getNbrSites(final List<Ferie> Feries) throws SQLException {
        // The result is aligned by index with Feries. A ferie used by no site keeps 0.
        List<Integer> nbrSites = new ArrayList<>();
        for (int idx = 0; idx < Feries.size(); idx++) {
            nbrSites.add(0);
        }
        // Lecture des fériés affectés à des sites
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // One row per ferie referenced by a site, with its site count. Ids that are not in
            // Feries are ignored.
            ResultSet rs = bd.executeInstruction("SELECT frFerie, COUNT(2) FROM Site"
                    + " WHERE frFerie IS NOT NULL GROUP BY frFerie");
            while (rs.next()) {
                int id = rs.getInt(1);
                for (int idx = 0; idx < Feries.size(); idx++) {
                    if (id == Feries.get(idx).getId()) {
                        nbrSites.set(idx, rs.getInt(2));
                        break;
                    }
                }
            }
        }
        return nbrSites;
    }

    public static int getNbrSites(final Integer idFerie) throws SQLException {
        // Lecture du nombre de sites utilisant ce ferie via la table Site
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // The id is passed as a quoted string. A null idFerie throws NullPointerException on
            // toString.
            ResultSet rs = bd.executeInstruction("SELECT COUNT(1) FROM Site" +
                    " WHERE frFerie='", idFerie.toString(), "'");
            // Returns 0 when no row comes back.
            if (!rs.next()) return 0;
            return rs.getInt(1);
        }
    }

    public static int count() throws SQLException {
        return Enreg.count("Ferie");
    }
}
