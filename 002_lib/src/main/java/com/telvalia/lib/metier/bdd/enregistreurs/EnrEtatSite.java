package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Accès à la table EtatSite.
 *
 */
public class EnrEtatSite {

    /**
     * Champ supplémentaire facultatif si stocké dans la table.
     */
    public static final String LIB_HORAIRES = "libHoraires";

    /**
     * Lecture des tous les champs !
     *
     * @param site id du site donné
     * @return Map<Champ, String>
     * @throws SQLException Exception BDD éventuelle
     */
    public static Map<String, String> read(String site) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT type,valeur FROM EtatSite" +
                    " WHERE site='" + LBaseDeDonnee.escape(site) + "'");
            // The TreeMap keeps the fields sorted by type. If a type were read twice, the last
            // value would win.
            Map<String, String> infos = new TreeMap<>();
            while (rs.next()) {
                //noinspection ObjectAllocationInLoop
                infos.put(rs.getString(1), rs.getString(2));
            }
            return infos;
        }
    }

    /**
     * Lecture d' un champ précis.
     *
     * @param site  id du site donné
     * @param champ champ recherché
     * @return valeur du champ
     * @throws SQLException Exception BDD éventuelle
     */
    public static String read(String site, String champ) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT valeur FROM EtatSite" + getWhere(site, champ));
            if (rs.next()) {
                return rs.getString(1);
            }
            // Also returns null when no row matches, so callers cannot tell this from a stored
            // null value.
            return null;
        }
    }

    /**
     * Ecriture ou mise à jour d'un champ donné.
     *
     * @param site  id du site donné
     * @param champ champ écrit
     * @param text  valeur du champ
     * @throws SQLException Exception BDD éventuelle
     */
    public static void write(String site, String champ, String text) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // The same quoted text is used for the insert and for the duplicate-key update, so
            // only valeur changes on an existing row.
            String qText = "'" + LBaseDeDonnee.escape(text) + "'";
            bd.execute("INSERT EtatSite" +
                    " SET site='" + LBaseDeDonnee.escape(site) +
                    "',type='" + LBaseDeDonnee.escape(champ) +
                    "',valeur=" + qText +
                    " ON DUPLICATE KEY UPDATE valeur=" + qText);
        }
    }

    /**
     * Suppression d'un champ donnée.
     *
     * @param site  id du site donné
     * @param champ champ écrit
     * @throws SQLException Exception BDD éventuelle
     */
    public static void delete(String site, String champ) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // With an empty champ, every field of the site is deleted.
            bd.executeInstruction("DELETE FROM EtatSite" + getWhere(site, champ));
        }
    }

    /**
     * An empty champ drops the type filter. read then returns the valeur of whichever row comes
     * first for the site.
     */
    private static String getWhere(String site, String champ) {
        String where = " WHERE site='" + LBaseDeDonnee.escape(site) + "'";
        if (!LString.isEmpty(champ)) {
            where += " AND type='" + LBaseDeDonnee.escape(champ) + "'";
        }
        return where;
    }
}
