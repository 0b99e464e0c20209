package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.EtatTempo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Accès à la table EtatTempo.
 *
 */
public class EnrEtatTempo {

    /**
     * Valeur enregistrée pour la supervision.
     */
    public static final String TYP_SUPERV = "Superv";
    /**
     * Valeur enregistrée pour le processus interne d'edition automatique.
     */
    public static final String TYP_EDIT_AUTO = "EditAuto";

    /**
     * Lecture de toutes les valeurs associées à un type donné.
     *
     * @param type type donné
     * @return Map<Champ, valeur>
     * @throws SQLException Exception BDD éventuelle
     */
    public static Map<String, String> readValues(String type) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT cle,valeur FROM EtatTempo" +
                    " WHERE type='" + LBaseDeDonnee.escape(type) + "'");
            // The TreeMap keeps the entries sorted by cle.
            Map<String, String> infos = new TreeMap<>();
            while (rs.next()) {
                //noinspection ObjectAllocationInLoop
                infos.put(rs.getString(1), rs.getString(2));
            }
            return infos;
        }
    }

    /**
     * Lecture de tous les champs associés à un type donné.
     *
     * @param type type donné
     * @return Map<Champ, EtatTempo>
     * @throws SQLException Exception BDD éventuelle
     */
    public static Map<String, EtatTempo> readEtatTempo(String type) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT cle,valeur,dernier FROM EtatTempo" +
                    " WHERE type='" + LBaseDeDonnee.escape(type) + "'");
            // Each entry holds both the value and the date of its last write (dernier).
            Map<String, EtatTempo> infos = new TreeMap<>();
            while (rs.next()) {
                //noinspection ObjectAllocationInLoop
                infos.put(rs.getString(1), new EtatTempo(rs.getString(2), rs.getTimestamp(3)));
            }
            return infos;
        }
    }

    /**
     * Lecture d' un champ précis.
     *
     * @param type type donné
     * @param cle  champ précis
     * @return valeur du champ demandé
     * @throws SQLException Exception BDD éventuelle
     */
    public static String read(String type, String cle) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT valeur FROM EtatTempo" + getWhere(type, cle));
            if (rs.next()) {
                return rs.getString(1);
            }
            // Returns null when no row matches, and also when the stored value is null.
            return null;
        }
    }

    /**
     * Ecriture ou mise à jour d'un champ donné pour un type donné.
     *
     * @param type   type demandé
     * @param cle    champ précis
     * @param valeur valeur encodée
     * @param date   date enregistrée
     * @throws SQLException Exception BDD éventuelle
     */
    public static void write(String type, String cle, String valeur, Date date) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Filters on both type and cle, so each write targets one (type, cle) pair.
            String where = getWhere(type, cle);
            String valDer = "valeur='" + LBaseDeDonnee.escape(valeur) + "'" +
                    ",dernier=" + Enreg.sqlDate(date);
            // An existence check decides the statement. No row means INSERT. Otherwise every row
            // matching type and cle is updated.
            ResultSet rs = bd.executeInstruction("SELECT cle FROM EtatTempo" + where);
            if (!rs.next()) {
                bd.execute("INSERT EtatTempo" +
                        " SET type='" + LBaseDeDonnee.escape(type) +
                        "',cle='" + LBaseDeDonnee.escape(cle) +
                        "'," + valDer);
            } else {
                bd.execute("UPDATE EtatTempo SET " + valDer + where);
            }
        }
    }

    /**
     * Ecriture ou mise à jour d'un champ donné pour un type donné, à la date courante.
     *
     * @param type   type demandé
     * @param cle    champ précis
     * @param valeur valeur encodée
     * @throws SQLException Exception BDD éventuelle
     */
    public static void write(String type, String cle, String valeur) throws SQLException {
        // The date is taken when this method is called.
        write(type, cle, valeur, new Date());
    }

    /**
     * Ecriture ou mise à jour d'un champ donné.
     *
     * @param type     type demandé
     * @param cle      champ précis
     * @param etatTemp objet d'état temporel
     * @throws SQLException Exception BDD éventuelle
     */
    public static void write(String type, String cle, EtatTempo etatTemp) throws SQLException {
        // Value and date are read from the public fields of etatTemp.
        write(type, cle, etatTemp.valeur, etatTemp.date);
    }

    private static String getWhere(String type, String cle) {
        return " WHERE type='" + LBaseDeDonnee.escape(type) + "'" +
                " AND cle='" + LBaseDeDonnee.escape(cle) + "'";
    }

    /**
     * Suppression d'un champ donnée.
     *
     * @param type type donné
     * @param cle  champ écrit
     * @throws SQLException Exception BDD éventuelle
     */
    public static void delete(String type, String cle) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Only the given cle of the type is removed, because getWhere always filters on both.
            bd.executeInstruction("DELETE FROM EtatTempo" + getWhere(type, cle));
        }
    }
}
