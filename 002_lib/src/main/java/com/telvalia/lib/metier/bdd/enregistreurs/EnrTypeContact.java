/*
 * Reads and writes TypeContact rows and the ContactTypeContact links between contacts and their
 * types. Most methods open their own connection from Ressources in a try-with-resources block, but
 * saveTypesFor runs on the connection the caller passes in. An id of -1 marks a type that is not
 * yet stored: sauver inserts it and keeps the generated key, and supprimer refuses it. Loading,
 * saving and deleting update the object's saved flag. The list-based counting helpers return, for
 * each type, how many rows of a linked table refer to it, in the same order as the list passed in.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.TypeContact;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EnrTypeContact {

    /**
     * charger le typeContact
     *
     * @param tc le typeContact
     * @throws SQLException
     * @throws ExceptionEntreeInexistante
     */
    public static void charger(final TypeContact tc) throws SQLException, ExceptionEntreeInexistante, ExceptionValeurInvalide {
        // A negative id cannot match a row, so the lookup is skipped; the unsaved id -1 ends here
        // too.
        if (tc.getId() < 0) {
            throw new ExceptionEntreeInexistante();
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet i = bd.executeInstruction("SELECT * FROM TypeContact WHERE idTypeContact=",
                    String.valueOf(tc.getId()));
            // A missing row raises the same exception as a negative id.
            if (!i.next()) {
                throw new ExceptionEntreeInexistante();
            }

            // Columns are read by position, so column 2 must hold the label.
            tc.setLibelle(i.getString(2));
            // The object is marked saved only after the label is accepted; if setLibelle throws
            // ExceptionValeurInvalide, the flag is left unchanged.
            tc.setSaved(true);
        }
    }

    /**
     * sauver un typeContact dans la base ou le mettre à jour s'il existe déja
     *
     * @param tc le typeContact
     */
    public static void sauver(TypeContact tc) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String values = LBaseDeDonnee.escapeValues("libelle='", tc.getLibelle(), "'");
            // An id of -1 means the type was never stored, so it is inserted and takes the key
            // returned by executeInsert. Any other id is updated in place, and an id with no row
            // updates nothing.
            if (tc.getId() == -1) {
                ResultSet key = bd.executeInsert("INSERT INTO TypeContact SET " + values);
                // The first column of the returned key row is the new idTypeContact.
                key.next();
                tc.setId(key.getInt(1));
            } else {
                bd.execute("UPDATE TypeContact SET " + values + "WHERE idTypeContact=", tc.getId());
            }
            tc.setSaved(true);
        }
    }

    /**
     * supprimer un typeContact
     *
     * @param tc le type à supprimer
     * @return true si suppression fonctionne, sinon false
     * @throws SQLException
     */
    public static boolean supprimer(TypeContact tc) throws SQLException {
        // An unsaved type has nothing to delete, so false is returned without a query. For any
        // other id, true is returned even if no row matched.
        if (tc.getId() == -1) {
            return false;
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM TypeContact WHERE idTypeContact=", tc.getId());
            // Only the saved flag is cleared; the object keeps its id.
            tc.setSaved(false);
        }
        return true;
    }

    /**
     * récuperer les type de contacts
     *
     * @return Une arraylist de type de contacts
     */
    public static List<TypeContact> getAll() throws SQLException, ExceptionValeurInvalide {
        ArrayList<TypeContact> resultList = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Types built here are not marked saved, unlike those filled by charger.
            ResultSet i = bd.executeInstruction("SELECT * FROM TypeContact");
            while (i.next()) {
                TypeContact tc = new TypeContact();
                tc.setId(i.getInt(1));
                tc.setLibelle(i.getString(2));
                resultList.add(tc);
            }
        }
        return resultList;
    }

    public static List<Integer> getNbrContacts(List<TypeContact> list) throws SQLException {
        return getNbrTypeContactTable(list, "ContactTypeContact");
    }

    public static List<Integer> getNbrConsignes(List<TypeContact> list) throws SQLException {
        return getNbrTypeContactTable(list, "LigneConsigne");
    }

    /**
     * Counts how many rows of table reference each type, in the order of list; a type with no rows
     * stays 0. Example: for list [id 3, id 7] and a grouped row (7, 5), the result is [0, 5].
     */
    private static List<Integer> getNbrTypeContactTable(List<TypeContact> list, String table) throws SQLException {
        List<Integer> nbrIdx = new ArrayList<>();
        // The list is pre-filled with zeros so that set(idx, …) below has a slot for every
        // position.
        for (int idx = 0; idx < list.size(); idx++) {
            nbrIdx.add(0);
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // COUNT(2) counts every row in the group, because the constant is never null.
            ResultSet i = bd.executeInstruction("SELECT frTypeContact, COUNT(2) FROM "
                    + table + " WHERE frTypeContact IS NOT NULL GROUP BY frTypeContact");
            while (i.next()) {
                int id = i.getInt(1);
                // This is a linear search for each grouped row. Ids that are not in list are
                // skipped, and if list holds the same id twice, only the first position gets the
                // count.
                for (int idx = 0; idx < list.size(); idx++) {
                    if (id == list.get(idx).getId()) {
                        nbrIdx.set(idx, i.getInt(2));
                        break;
                    }
                }
            }
        }
        return nbrIdx;
    }

    /**
     * Counts the ContactTypeContact rows for one type id, passed as a quoted string. idType must
     * not be null, because toString is called on it.
     */
    public static int getNbrContacts(Integer idType) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet i = bd.executeInstruction("SELECT COUNT(*) FROM ContactTypeContact WHERE frTypeContact='",
                    idType.toString(), "'");
            // COUNT(*) always returns one row, so this 0 is only a fallback.
            if (!i.next()) {
                return 0;
            }
            return i.getInt(1);
        }
    }

    /**
     * Same count against LigneConsigne; idType must not be null.
     */
    public static int getNbrConsignes(Integer idType) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet i = bd.executeInstruction("SELECT COUNT(*) FROM LigneConsigne WHERE frTypeContact='",
                    idType.toString(), "'");
            if (!i.next()) {
                return 0;
            }
            return i.getInt(1);
        }
    }

    /**
     * compter les typeContacts
     *
     * @return combien
     */
    public static int count() throws SQLException {
        return Enreg.count("TypeContact");
    }

    /**
     * charger la liste de types de ce contact
     *
     * @param c le contact
     * @return la liste de types
     * @throws ExceptionChargementImpossible
     */
    public static List<TypeContact> getTypesFor(Contact c) throws ExceptionChargementImpossible {
        // Gets the types linked to c through ContactTypeContact. A SQLException or
        // ExceptionValeurInvalide becomes ExceptionChargementImpossible, created without the
        // caught exception attached.
        List<TypeContact> types = new LinkedList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet i = bd.executeInstruction("SELECT idTypeContact, libelle FROM TypeContact"
                    + " WHERE idTypeContact IN (SELECT frTypeContact FROM ContactTypeContact"
                    + " WHERE frContact='", c.getId(), "')");
            while (i.next()) {
                // A contact with no links yields an empty list.
                types.add(new TypeContact(i.getInt(1), i.getString(2)));
            }
        } catch (SQLException | ExceptionValeurInvalide e) {
            throw new ExceptionChargementImpossible();
        }
        return types;
    }

    /**
     * sauver dans la base les types de ce contact
     *
     * @param c le contact
     * @param bd
     * @throws java.sql.SQLException
     */
    public static void saveTypesFor(Contact c, LBaseDeDonnee bd) throws SQLException {
        // Replaces all links of c: its existing rows are deleted first, then a single multi-row
        // INSERT is built on the caller's bd. c's id must therefore already be final.
        Integer id = c.getId();
        bd.execute("DELETE FROM ContactTypeContact WHERE frContact =", id);
        // With no types, only the delete runs, which leaves c with no links.
        if (!c.getTypes().isEmpty()) {
            bd.prepare("INSERT INTO ContactTypeContact (frContact, frTypeContact) VALUES ");
            for (TypeContact t : c.getTypes()) {
                // Each type appends "(contactId,typeId),". For example, types 4 and 9 of contact
                // 12 give "(12,4),(12,9),". prepareRemoveLast is called next because of that
                // trailing comma.
                bd.prepare(LBaseDeDonnee.escapeValues("(", id, ",", t.getId(), "),"));
            }
            bd.prepareRemoveLast();
            bd.executePrepared();
        }
    }
}
