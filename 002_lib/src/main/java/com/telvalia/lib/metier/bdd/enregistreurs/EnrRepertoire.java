/*
 * Loads, saves and deletes directory entries with their linked numbers, which are stored in
 * Repertoire and RepertoireNum and joined on idRepertoire=frRepertoire. Reads use a LEFT JOIN, so
 * one entry spans one row per number: loadRepertoire builds the entry from the current row, and
 * loadAddNum attaches that row's number. Saving writes the entry first so that a new entry gets
 * its generated id, and then updateLiens reconciles the stored numbers with the in-memory list. An
 * id of -1 marks an object that has not been stored yet.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.Repertoire;
import com.telvalia.lib.metier.objets.RepertoireNum;
import com.telvalia.lib.metier.objets.TypeLien;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe qui s'occuppe de la permanence de données pour les répertoires Met en
 * lien plusieurs tables Nécessite une persistance dans deux tables de la BDD
 * <p>
 * Fait un lien avec la BDD
 *
 */
public class EnrRepertoire {

    /**
     * This relies on ORDER BY idRepertoire. Rows of one entry arrive together, so a new Repertoire
     * is built only when the id changes. Without the ordering, the same entry could appear several
     * times in the list.
     */
    public static List<Repertoire> getAll() throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            List<Repertoire> listRep = new ArrayList<>();
            int oldId = -1;
            Repertoire rep = null;
            // Requète
            ResultSet set
                    = bd.executeInstruction("SELECT * FROM Repertoire "
                            + "LEFT JOIN RepertoireNum ON idRepertoire=frRepertoire "
                            + "ORDER BY idRepertoire");
            while (set.next()) {
                int id = set.getInt("idRepertoire");
                if (oldId != id) {
                    oldId = id;
                    rep = loadRepertoire(set);
                    listRep.add(rep);
                }
                // Skipped for an entry without numbers, where the LEFT JOIN
                // leaves the RepertoireNum columns null.
                if (set.getObject("idRepertoireNum") != null) {
                    loadAddNum(set, rep);
                }
            }
            return listRep;
        }
    }

    /**
     * Throws ExceptionEntreeInexistante when no row matches. The do-while handles the row already
     * fetched by the first next() before it advances, so the first number is kept.
     */
    public static Repertoire get(int id) throws SQLException, ExceptionEntreeInexistante {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Requète sur les répertoire et les liens répertoire lignes
            ResultSet set
                    = bd.executeInstruction("SELECT * FROM Repertoire "
                            + "LEFT JOIN RepertoireNum ON idRepertoire=frRepertoire "
                            + "WHERE idRepertoire=" + id);

            // Aucun résulat ?
            if (!set.next()) {
                throw new ExceptionEntreeInexistante("Répertoire n°"+id+" inexistant");
            }
            // Récuperation du premier
            Repertoire rep = loadRepertoire(set);
            // Ecoute des liens supplémentaires
            do {
                if (set.getObject("idRepertoireNum") != null) {
                    loadAddNum(set, rep);
                }
            } while (set.next());

            return rep;
        }
    }

    /**
     * Reads the entry columns of the current row without moving the cursor.
     */
    private static Repertoire loadRepertoire(ResultSet set) throws SQLException {
        Repertoire rep = new Repertoire(set.getInt("idRepertoire"));
        rep.setSociete(set.getString("societe"));
        rep.setNom(set.getString("nom"));
        return rep;
    }

    /**
     * Appends to rep's list on every call, so calling it twice on the same row adds a duplicate
     * number.
     */
    private static RepertoireNum loadAddNum(ResultSet set, Repertoire rep) throws SQLException {
        RepertoireNum num = new RepertoireNum(set.getInt("idRepertoireNum"));
        num.setRepertoire(rep);
        num.setType(TypeLien.getFor(set.getString("type")));
        num.setValeur(set.getString("valeur"));
        num.setCommentaire(set.getString("commentaire"));
        rep.getNums().add(num);
        return num;
    }

    /**
     * An empty entry is skipped without writing anything. setSaved(true) is reached only if
     * updateLiens succeeds, so a failed deletion leaves the other changes stored but the flag
     * unset.
     */
    public static void sauver(Repertoire rep) throws ExceptionSuppressionImpossible, ExceptionErreurEnregistrement {
        if (rep.isEmpty()) {
            return;
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Construction instruction mysql
            String values = LBaseDeDonnee.escapeValues(
                    "SET Nom='", rep.getNom(), "',Societe='", rep.getSociete(), "'");
            // Execution instruction mysql
            if (rep.getId() == -1) {
                // INSERT
                ResultSet set = bd.executeInsert("INSERT INTO Repertoire " + values);
                // The new id must be set before updateLiens, because sauverNum writes the parent
                // id into frRepertoire.
                set.next();
                rep.setId(set.getInt(1));
            } else {
                // UPDATE
                bd.executeInstruction("UPDATE Repertoire " + values + " WHERE idRepertoire=", rep.getId());
            }
            updateLiens(rep);
            rep.setSaved(true);
        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }
    }

    /**
     * Stored numbers missing from r.getNums() are deleted, and every listed number is then
     * inserted or updated. Example: with stored ids 5, 6 and 7 and a list holding 5, 7 and a new
     * number, 6 is deleted, 5 and 7 are updated and the new number is inserted.
     */
    public static void updateLiens(Repertoire r) throws ExceptionErreurEnregistrement, ExceptionSuppressionImpossible {
        SQLException foreign = null;
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT idRepertoireNum FROM RepertoireNum WHERE frRepertoire='", r.getId(), "'");
            List<Integer> suppressions = new LinkedList<>();
            while (set.next()) {
                int id = set.getInt(1);
                boolean trouve = false;
                for (Numero l : r.getNums()) {
                    if (l.getId() == id) {
                        trouve = true;
                        break;
                    }
                }
                if (!trouve) {
                    suppressions.add(id);
                }

            }

            // A failed deletion stops neither this loop nor the saves below. Only the last failure
            // is kept, and it is rethrown as ExceptionSuppressionImpossible after the connection
            // closes.
            for (int id : suppressions) {
                try {
                    bd.execute("DELETE FROM RepertoireNum WHERE idRepertoireNum=", id);
                } catch (SQLException err) {
                    foreign = err;
                }
            }

            for (Numero n : r.getNums()) {
                sauverNum(n, bd);
            }

        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }
        if (foreign != null) {
            throw new ExceptionSuppressionImpossible(foreign);
        }
    }

    /**
     * The parent must already have its id. A number with id -1 is inserted and gets the generated
     * key; any other number is updated. setAllSaved runs only if the statement succeeds.
     */
    private static void sauverNum(Numero n, LBaseDeDonnee bd) throws SQLException {
        String values = LBaseDeDonnee.escapeValues("SET frRepertoire=" + n.getParent().getId()
                + ",type='" + n.getType().getCode() + "',valeur='", n.getValeur(), "',commentaire='", n.getCommentaire(), "'");
        if (n.getId() == -1) {
            ResultSet set = bd.executeInsert("INSERT INTO RepertoireNum " + values);
            set.next();
            n.setId(set.getInt(1));
        } else {
            // UPDATE
            bd.executeInsert("UPDATE RepertoireNum " + values + " WHERE idRepertoireNum=", n.getId());
        }
        n.setAllSaved();
    }

    /**
     * Only the Repertoire row is deleted here, and rep keeps its id.
     */
    public static void remove(Repertoire rep) throws ExceptionErreurEnregistrement {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.executeInstruction("DELETE FROM Repertoire WHERE idRepertoire=", rep.getId());
        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }
    }
    
    
    /**
     * type only picks the matching mode and is not part of the condition. Voice types match the
     * pattern from Enreg.getPhoneRegExpSQL, and other types match valeur as a substring. The
     * result is the first match, or null when there is none.
     */
    public static RepertoireNum rechercheNumero(TypeLien type,String valeur) throws Exception{
        String where;
        if(type.isVocal()){
            where="valeur REGEXP '"+LBaseDeDonnee.escape(Enreg.getPhoneRegExpSQL(valeur))+"'";
        }else{
            where="valeur LIKE '%"+LBaseDeDonnee.escape(valeur)+"%'";
        }
        return getFromReq("SELECT * FROM Repertoire "
                            + "LEFT JOIN RepertoireNum ON idRepertoire=frRepertoire "
                            + "WHERE " + where + " LIMIT 1");
    }
    
    public static RepertoireNum getFromNumId(int idRepNum) throws SQLException{
        return getFromReq("SELECT * FROM Repertoire "
                            + "LEFT JOIN RepertoireNum ON idRepertoire=frRepertoire "
                            + "WHERE idRepertoireNum="+idRepNum);
    }
    
    /**
     * Only the first row is read, so the returned number's parent holds just that one number. Both
     * callers filter on RepertoireNum columns, so the row never has null number columns.
     */
    private static RepertoireNum getFromReq(String req) throws SQLException{
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(req);
            if(!set.next()){
                return null;
            }
            Repertoire rep=loadRepertoire(set);
            return loadAddNum(set,rep);
        }
    }
    
}
