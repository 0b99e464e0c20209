package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.objets.EtatPartition;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Accès à la table EtatPartition.
 * <p>
 * Si aucune partition n'est précisée (numéro &lt;= 0), l'état renvoyé est le premier disponible dans la table pour ce trans.
 * </p>
 */
public abstract class EnrEtatPartition {

    /**
     * Lecture de l'état d'une partition. Si l'état n'existe pas, renvoie marché par défaut.
     *
     * @param trans numéro de l'organisme
     * @param part  numéro de la partition
     * @return état MARCHE ou ARRET seulement
     * @throws SQLException Exception BDD éventuelle
     */
    public static Info.Nature getEtat(String trans, int part) throws SQLException {
        // MARCHE is the default when no row matches. Both branches below may overwrite it.
        Info.Nature nat = Info.Nature.MARCHE;
        // Only a positive number selects one partition. Zero or a negative number goes through
        // charger, which takes the first row found for the trans.
        if (part > 0) {
            try (LBaseDeDonnee bd = Ressources.getConnexion()) {
                ResultSet rs = bd.executeInstruction("SELECT nature FROM Etatpartition " +
                        "WHERE trans='", trans,
                        "' AND part=", part);
                // No row for this trans and partition gives MARCHE and skips the narrowing below.
                if (!rs.next()) {
                    return Info.Nature.MARCHE;
                }
                nat = Info.Nature.getFor(rs.getString(1));
            }
        } else {
            try {
                // charger returns null when the trans has no row at all, and that also maps to
                // MARCHE.
                EtatPartition etatPart = charger(trans, part);
                nat = etatPart == null ? Info.Nature.MARCHE : etatPart.getNature();
            } catch (ExceptionChargementImpossible ex) {
                // Wrapped so that both branches report failures as a SQLException.
                throw new SQLException(ex);
            }
        }
        // Any other nature read from the table is reported as MARCHE, so callers only ever get
        // MARCHE or ARRET.
        if (nat != Info.Nature.MARCHE && nat != Info.Nature.ARRET) {
            nat = Info.Nature.MARCHE;
        }
        return nat;
    }

    /**
     * Lecture de l'état d un numéro d'organisme, toutes partitions confondues.
     * Si l'état n'existe pas, renvoie marché par défaut.
     *
     * @param trans numéro de l'organisme
     * @return état MARCHE ou ARRET seulement
     * @throws SQLException Exception BDD éventuelle
     */
    public static Info.Nature getEtat(String trans) throws SQLException {
        Info.Nature nat = Info.Nature.MARCHE;
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // LIMIT 1 has no ORDER BY, so when the trans has several partitions, the database
            // picks which row is read.
            ResultSet rs = bd.executeInstruction("SELECT nature FROM Etatpartition " +
                    "WHERE trans='", trans,
                    "' LIMIT 1");
            if (rs.next()) {
                nat = Info.Nature.getFor(rs.getString(1));
                if (nat != Info.Nature.MARCHE && nat != Info.Nature.ARRET) {
                    nat = Info.Nature.MARCHE;
                }
            }
        }
        return nat;
    }

    /**
     * Charge un état de partition.
     *
     * @param trans numéro de l'organisme
     * @param part  numéro de la partition
     * @return état renseigné
     * @throws ExceptionChargementImpossible Exception BDD éventuelle
     */
    public static EtatPartition charger(String trans, int part) throws ExceptionChargementImpossible {
        EtatPartition etat = new EtatPartition(trans, part);
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // With part <= 0 the query ends "WHERE trans='X' LIMIT 1". With part 3 it ends "WHERE
            // trans='X' AND part=3".
            String partPart = (part <= 0) ? "LIMIT 1" : "AND part=" + part;
            ResultSet rs = bd.executeInstruction("SELECT part,nature,dateMes,dateMhs,modeMes,modeMhs " +
                    "FROM Etatpartition " +
                    "WHERE trans='", trans, "' ",
                    partPart);
            if (!rs.next()) {
                // Returns null rather than the preset object, so callers can tell a missing row
                // from a stored one.
                return null;
            }
            // The partition is taken from the row, because with part <= 0 the requested number is
            // not the stored one.
            etat.setPartition(rs.getInt(1));
            etat.setNature(Info.Nature.getFor(rs.getString(2)));
            etat.setDateMarche(rs.getTimestamp(3));
            etat.setDateArret(rs.getTimestamp(4));
            etat.setModeMes(InfoRecue.EtatPeriod.getFor(rs.getString(5)));
            etat.setModeMhs(InfoRecue.EtatPeriod.getFor(rs.getString(6)));
        } catch (SQLException ex) {
            throw new ExceptionChargementImpossible();
        }
        return etat;
    }

    /**
     * Mise à jour de l'état associé à une partition.
     *
     * @param info renseignement sur un état
     * @throws SQLException Exception BDD éventuelle
     */
    public static void update(InfoRecue info) throws SQLException {
        int part = info.getPartition();
        // Only negative numbers are skipped. Part 0 is written as a row of its own.
        if (part < 0) return;
        Info.Nature nat = info.getNature();
        // Natures other than MARCHE and ARRET leave the table unchanged.
        if ((nat != Info.Nature.MARCHE) && (nat != Info.Nature.ARRET)) return;
        try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {
            // Only the date and mode columns of the new nature are written. On an existing row the
            // other pair keeps its previous values. For example, an ARRET sets dateMhs and modeMhs
            // and leaves dateMes and modeMes as they were.
            String pfxDate = (nat == Info.Nature.MARCHE) ? "dateMes" : "dateMhs";
            String pfxMode = (nat == Info.Nature.MARCHE) ? "modeMes" : "modeMhs";
            String values = LBaseDeDonnee.escapeValues("trans='", info.getTransNum(), "',"
                    + "part=" + info.getPartition() + ","
                    + "nature='" + info.getNature().getCode() + "',"
                    + pfxDate + "=" + Enreg.sqlDate(info.getDateRecep()) + ","
                    + pfxMode + "='" + info.getEtatPeriod().getCode() + "'");
            // The same SET list serves the insert and the duplicate-key update, so one statement
            // either creates the row or overwrites it with these values.
            bd.executeInsert("INSERT EtatPartition SET " + values +
                    " ON DUPLICATE KEY UPDATE " + values);
        }
    }

    /**
     * Mise à jour de l'état associé à une partition.
     *
     * @param etat état à mettre à jour
     * @throws SQLException Exception BDD éventuelle
     */
    public static void update(EtatPartition etat) throws SQLException {
        int part = etat.getPartition();
        if (part < 0) return;
        Info.Nature nat = etat.getNature();
        if ((nat != Info.Nature.MARCHE) && (nat != Info.Nature.ARRET)) return;
        try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {
            // Unlike update(InfoRecue), this writes both modes and no date column. Stored dates
            // are kept on update.
            String values = LBaseDeDonnee.escapeValues("trans='", etat.getTrans(), "',"
                    + "part=" + etat.getPartition() + ","
                    + "nature='" + nat.getCode() + "',"
                    + "modeMes='" + etat.getModeMarche().getCode() + "',"
                    + "modeMhs='" + etat.getModeArret().getCode() + "'");
            bd.executeInsert("INSERT EtatPartition SET " + values +
                    " ON DUPLICATE KEY UPDATE " + values);
        }
    }

    /**
     * Renvoie la liste des états de partitions sous forme d'objet EtatPartition.
     *
     * @return liste des états de partitions
     * @throws ExceptionChargementImpossible Exception BDD éventuelle
     */
    public static List<EtatPartition> getAll() throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Columns are read by name, so their order in the table does not matter.
            ResultSet rs = bd.executeInstruction("SELECT * FROM EtatPartition");
            List<EtatPartition> etats = new ArrayList<>();
            while (rs.next()) {
                EtatPartition etat = new EtatPartition(
                        rs.getString("trans"), rs.getInt("part"));
                etat.setNature(Info.Nature.getFor(rs.getString("nature")));
                etat.setDateMarche(rs.getTimestamp("dateMes"));
                etat.setDateArret(rs.getTimestamp("dateMhs"));
                etat.setModeMes(InfoRecue.EtatPeriod.getFor(rs.getString("modeMes")));
                etat.setModeMhs(InfoRecue.EtatPeriod.getFor(rs.getString("modeMhs")));
                etats.add(etat);
            }
            return etats;
        } catch (SQLException ex) {
            throw new ExceptionChargementImpossible(ex);
        }
    }

    /**
     * Renvoie la liste de tous les TRANS possédant un état de partition donné.
     *
     * @param nature partitions à l'arrêt ou en marche
     * @return liste des TRANS concernés
     * @throws ExceptionChargementImpossible Exception BDD éventuelle
     */
    public static List<String> getAll(final Info.Nature nature) throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // DISTINCT because a trans with several partitions in this nature would otherwise
            // appear once per partition.
            ResultSet rs = bd.executeInstruction("SELECT DISTINCT trans FROM EtatPartition" +
                    " WHERE nature='", nature.getCode(), "'");
            List<String> transs = new ArrayList<>();
            while (rs.next()) transs.add(rs.getString(1));
            return transs;
        } catch (SQLException ex) {
            throw new ExceptionChargementImpossible(ex);
        }
    }
}
