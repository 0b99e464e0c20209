/*
 * Loads, saves and deletes TypeInfo rows, and counts the Info rows of each type that are used by
 * Trans records, split by Trans.modele 'o' and 'n'. Each method opens its own connection from
 * Ressources. The database does not generate new TypeInfo ids: sauver reads the current maximum
 * and uses the next integer.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.TypeInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnrTypeInfo {

    /**
     * Returns every TypeInfo keyed by id. A row whose name or abbreviation is rejected by its
     * setter is silently left out of the map.
     */
    public static Map<Integer, TypeInfo> charger() throws SQLException {
        Map<Integer, TypeInfo> map = new HashMap<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet i = bd.executeInstruction("SELECT * from TypeInfo");
            while (i.next()) {
                TypeInfo ti = new TypeInfo(i.getInt("idTypeInfo"));
                try {
                    ti.setLibelle(i.getString("nom"));
                    ti.setAbbrev(i.getString("abbrev"));
                    map.put(ti.getId(), ti);
                } catch (ExceptionValeurInvalide ex) {
                }
            }
        }
        return map;
    }

    public static void sauver(TypeInfo ti) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String values = LBaseDeDonnee.escapeValues("nom='", ti.getLibelle(), "',abbrev='",
                    ti.getAbbrev(), '\'');
            // For id -1 the new id is MAX+1: with ids 1, 2 and 5 present it becomes 6. On an empty
            // table MAX is SQL NULL, getInt returns 0, and the id becomes 1.
            if (ti.getId() == -1) {
                ResultSet key = bd.executeInstruction("SELECT MAX(idTypeInfo) FROM TypeInfo");
                key.next();
                // The id is set on the object before the insert, so the object keeps the new id
                // even if the insert throws.
                ti.setId(key.getInt(1) + 1);
                bd.executeInsert("INSERT INTO TypeInfo SET idTypeInfo=" + ti.getId() + "," + values);
            } else {
                bd.execute("UPDATE TypeInfo SET " + values + "WHERE idTypeInfo=", ti.getId());
            }
            ti.setSaved(true);
        }
    }

    public static void delete(TypeInfo ti) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM TypeInfo WHERE idTypeInfo=" + ti.getId());
        }
    }

    /**
     * Row idx of the result belongs to typeInfos.get(idx). Column 0 counts Info rows reached
     * through Trans with modele 'o', and column 1 those with modele 'n'. Types with no matches
     * keep the array's default 0.
     */
    public static int[][] getNbrTrans(List<TypeInfo> typeInfos) throws SQLException {
        int[][] nbrTrans = new int[typeInfos.size()][2];
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            for (int i = 0; i < 2; i++) {
                // Pass 0 queries modele 'o' and pass 1 queries modele 'n', which fixes the column
                // order of the result.
                char modele = i == 0 ? 'o' : 'n';
                ResultSet r = bd.executeInstruction("SELECT frTypeInfo, COUNT(1) FROM Info where frTypeInfo > 0"
                        + " AND idInfo IN (SELECT frInfo from TransCode where frTrans IN "
                        + "(SELECT idTrans from Trans where modele='" + modele + "')) GROUP BY frTypeInfo");
                while (r.next()) {
                    int idTyp = r.getInt(1);
                    for (int idx = 0; idx < typeInfos.size(); idx++) {
                        if (idTyp == typeInfos.get(idx).getId()) {
                            nbrTrans[idx][i] = r.getInt(2);
                            break;
                        }
                    }
                }
            }
        }
        return nbrTrans;
    }

    /**
     * Returns the same two counts for a single type id as {count for 'o', count for 'n'}; if a
     * query returns no row, its slot stays 0.
     */
    public static int[] getNbrTrans(int id) throws SQLException {
        int[] nbr = new int[2];
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            for (int i = 0; i < 2; i++) {
                char modele = i == 0 ? 'o' : 'n';
                ResultSet r = bd.executeInstruction("SELECT COUNT(1) FROM Info WHERE frTypeInfo=" + id
                        + " AND idInfo IN (SELECT frInfo from TransCode where frTrans IN "
                        + "(SELECT idTrans from Trans where modele='" + modele + "'))");
                if (r.next()) {
                    nbr[i] = r.getInt(1);
                }
            }
        }
        return nbr;
    }

}
