/*
 * Reads and writes TypeSite rows and counts the Site rows that use each type. charger and sauver
 * wrap SQLException in the library's own exceptions, while the other methods let it propagate.
 * sauver treats -1 as a new type. For any other id it inserts or updates, depending on whether
 * that id already has a row, so a caller-chosen id can be created.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.TypeSite;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * permet le chargement des types de sites depuis la base de donnée
 */
public class EnrTypeSite {

    /**
     * charger le typeSite
     *
     * @param t le typeSite
     * @throws ExceptionEntreeInexistante
     */
    public static void charger(final TypeSite t) throws ExceptionEntreeInexistante, ExceptionValeurInvalide,
            ExceptionChargementImpossible {
        // Any id is queried, negative ones included; an id with no row raises
        // ExceptionEntreeInexistante.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT * FROM TypeSite WHERE idTypeSite="
                    , String.valueOf(t.getId()));
            if (!r.next()) {
                throw new ExceptionEntreeInexistante();
            }

            t.setLibelle(r.getString(2));
            t.setSaved(true);
        } catch (final SQLException e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Fills typeSite from a row the caller has already positioned, reading the libelle column by
     * name. The id is not read here.
     */
    public static void charger(ResultSet r, TypeSite typeSite) throws ExceptionValeurInvalide,
            SQLException {
        typeSite.setLibelle(r.getString("libelle"));
        typeSite.setSaved(true);
    }

    /**
     * sauver un typeSite dans la base ou le mettre à jour s'il existe déja
     *
     * @param t le typeSite
     * @return true si la manipulation s'est bien passée
     * @throws ExceptionErreurEnregistrement
     */
    public static boolean sauver(TypeSite t) throws ExceptionErreurEnregistrement {
        // An empty type is not saved and returns false instead of throwing.
        if (t.isEmpty()) {
            return false;
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r;
            // An id of -1 gets the key generated for the insert, read from the first column of the
            // returned row.
            if (t.getId() == -1) {
                r = bd.executeInsert("INSERT INTO TypeSite (libelle) VALUES ('", t.getLibelle(), "')");
                r.next();
                t.setId(r.getInt(1));
            } else {
                // A known id is looked up first. If it has no row, the type is inserted with that
                // explicit id; otherwise its label is updated.
                r = bd.executeInstruction("SELECT * FROM TypeSite WHERE idTypeSite=", t.getId());
                if (!r.next()) {
                    bd.executeInsert("INSERT INTO TypeSite (idTypeSite, libelle) VALUES ('",
                            t.getId(), "','", t.getLibelle(), "')");
                } else {
                    bd.executeInstruction("UPDATE TypeSite SET Libelle='", t.getLibelle(), "' WHERE idTypeSite=", t.getId());
                }
            }
            // All three paths reach this line, so a true result always comes with the saved flag
            // set.
            t.setSaved(true);
            return true;
        } catch (final SQLException ex) {
            throw new ExceptionErreurEnregistrement(ex);
        }
    }

    /**
     * supprimer un typeSite
     *
     * @param t le type à supprimer
     * @return true si suppression fonctionne, sinon false
     * @throws SQLException
     */
    public static boolean supprimer(TypeSite t) throws SQLException {
        // Returns true whenever the DELETE runs without an exception, whether or not a row
        // existed; an id of -1 is sent as well.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM TypeSite WHERE idTypeSite=", t.getId());
            t.setSaved(false);
            return true;
        }
    }

    /**
     * récuperer les type de sites
     *
     * @return Une arraylist de type de sites
     */
    public static List<TypeSite> getAll() throws SQLException, ExceptionValeurInvalide {
        ArrayList<TypeSite> resultList = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT * FROM TypeSite");
            while (r.next()) {
                // Types built here are not marked saved.
                TypeSite ts = new TypeSite();
                ts.setId(r.getInt(1));
                ts.setLibelle(r.getString(2));
                resultList.add(ts);
            }
        }
        return resultList;
    }

    /**
     * Position idx holds the number of Site rows of list.get(idx); types never referenced stay 0
     * from the array's zero-fill. Example: for list [2, 5] and grouped rows (5,10) and (8,3), the
     * result is [0, 10].
     */
    public static int[] getNbrSites(List<TypeSite> list) throws SQLException {
        int[] nbrSites = new int[list.size()];
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT frTypeSite, COUNT(2) FROM Site"
                    + " WHERE frTypeSite IS NOT NULL GROUP BY frTypeSite");
            while (r.next()) {
                int id = r.getInt(1);
                for (int idx = 0; idx < list.size(); idx++) {
                    if (id == list.get(idx).getId()) {
                        nbrSites[idx] = r.getInt(2);
                        break;
                    }
                }
            }
        }
        return nbrSites;
    }

    /**
     * Counts the Site rows of one type; idType must not be null, because toString is called on it.
     */
    public static int getNbrSites(Integer idType) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet r = bd.executeInstruction("SELECT COUNT(*) FROM Site WHERE frTypeSite='",
                    idType.toString(), "'");
            if (!r.next()) {
                return 0;
            }
            return r.getInt(1);
        }
    }

    /**
     * compter les typeSites
     *
     * @return combien
     */
    public static int count() throws SQLException {
        // The count is delegated to Enreg.count with the table name.
        return Enreg.count("TypeSite");
    }

}
