/*
 * Reads and writes the Fichier table and the OrganismeFichier table that links files to an
 * organisme. Loading an organisme's files fetches only their metadata and byte size, while loading
 * a single file also fetches its blob content. Saving an organisme first saves each changed file,
 * which gives new files their generated id. It then rewrites the link rows, but only when a file
 * was written or the organisme's file links are not marked saved.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Fichier;
import com.telvalia.lib.metier.objets.Organisme;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

public class EnrFichier {

    /**
     * Lecture de tous les enregistrements associés à un organisme.
     * Il n'y a pas de lecture de contenu (data).
     *
     * @param bd  connexion
     * @param org organisme demande
     * @throws SQLException Exception BDD eventuelle
     */
    public static void charger(LBaseDeDonnee bd, Organisme org) throws SQLException {
        // OCTET_LENGTH returns the stored byte count, so the size is known without transferring
        // the content itself.
        String req = "SELECT idFichier,nom,nomFich,acquit,OCTET_LENGTH(donnees) FROM Fichier" +
                " WHERE idFichier IN" +
                " (SELECT frFichier FROM OrganismeFichier" +
                " WHERE frOrganisme=" + org.getId() + ")";
        ResultSet rs = bd.executeInstruction(req);
        List<Fichier> liste = org.getFichiers();
        // The list is cleared first, so calling this again replaces the organisme's files instead
        // of adding duplicates.
        liste.clear();
        while (rs.next()) {
            Fichier fich = new Fichier(rs.getInt(1));
            fich.setNom(rs.getString(2));
            fich.setNomFichier(rs.getString(3));
            fich.setAcquit(Enreg.readBool(rs.getString(4), false));
            // Null data means the content was not loaded; when data is null, sauver leaves the
            // donnees column out of its UPDATE, so the stored content is kept.
            fich.setData(null);
            fich.setTaille(rs.getInt(5));
            fich.setAllSaved();
            liste.add(fich);
        }
    }

    /**
     * Lecture complete d'un enregistrement (avec contenu data).
     *
     * @param fich fichier demande
     * @throws ExceptionChargementImpossible Exception BDD eventuelle (+ comporte la précédente)
     */
    public static void charger(Fichier fich) throws ExceptionChargementImpossible {
        // An id of -1 marks a file that was never inserted; sauver uses the same value to choose
        // INSERT over UPDATE.
        if (fich.getId() == -1) {
            throw new ExceptionChargementImpossible("id inexistant (-1)");
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet rs = bd.executeInstruction("SELECT * FROM Fichier WHERE idFichier=", fich.getId());
            // When no row matches, the fields keep their old values, but the file is still marked
            // saved below.
            if (rs.next()) {
                fich.setNom(rs.getString("nom"));
                fich.setNomFichier(rs.getString("nomFich"));
                fich.setAcquit(Enreg.readBool(rs.getString("acquit"), false));
                Blob blob = rs.getBlob("donnees");
                //noinspection NumericCastThatLosesPrecision
                fich.setData(blob.getBytes(1, (int) blob.length()));
            }
            fich.setAllSaved();
        } catch (SQLException ex) {
            Ressources.getLogger().log(Level.SEVERE, "EnrFichier.charger: exception", ex);
            throw new ExceptionChargementImpossible(ex);
        }
    }

    /**
     * Sauvegarde de tous les enregistrements associés à un organisme.
     *
     * @param bd  connexion
     * @param org organisme demande
     * @throws SQLException Exception BDD éventuelle
     */
    public static void sauver(LBaseDeDonnee bd, Organisme org) throws SQLException {
        boolean modif = false;
        for (Fichier fich : org.getFichiers()) {
            // Every file is saved, with no early stop, so new files get their generated id before
            // the link rows are built from those ids.
            if (sauver(bd, fich)) {
                modif = true;
            }
        }
        // Enregistrement table intermédiaire NxN
        if (!modif && org.isSavedFichiers()) {
            return;
        }
        String orgId = String.valueOf(org.getId());
        // All link rows are deleted and then reinserted, so the table ends up matching the current
        // list exactly, including removals.
        bd.execute("DELETE FROM OrganismeFichier WHERE frOrganisme=" + orgId);
        List<Fichier> liste = org.getFichiers();
        // Files still at -1 are new files without content that were never inserted, so they get no
        // link. This check also avoids running an INSERT with no value tuples.
        if (liste.stream().anyMatch(f -> f.getId() != -1)) {
            bd.prepare("INSERT INTO OrganismeFichier (frOrganisme, frFichier) VALUES ");
            for (Fichier fich : liste) {
                if (fich.getId() != -1) {
                    bd.prepare('(' + orgId + ',' + fich.getId() + "),");
                }
            }
            // Removes the trailing comma after the last tuple, for example "(7,12),(7,15),"
            // becomes "(7,12),(7,15)".
            bd.prepareRemoveLast();
            bd.executePrepared();
        }
        org.setSavedFichiers(true);
    }

    /**
     * Returns true only when a statement was run, which tells the organisme-level sauver that the
     * link rows must be rewritten.
     */
    public static boolean sauver(LBaseDeDonnee bd, Fichier fich) throws SQLException {
        // Enregistrement seulement si necessaire
        if (fich.isAllSaved()) {
            return false;
        }
        // Nouvel enregistrement sans contenu : rien à enregistrer
        if (fich.getId() == -1 && fich.getData() == null) {
            return false;
        }
        String values = LBaseDeDonnee.escapeValues(
                "SET nom='", fich.getNom(),
                "',nomFich='", fich.getNomFichier(),
                "',acquit=" + Enreg.writeBool(fich.isAcquit())
        );
        if (fich.getData() != null) {
            // The content is bound as parameter 1 of a prepared statement instead of being
            // concatenated into the SQL text.
            values += ",donnees=?";
        }
        // Si l'id n'a pas encore été défini, on fait un insert
        if (fich.getId() == -1) {
            PreparedStatement ps = bd.getConnection().prepareStatement(
                    "INSERT Fichier " + values, Statement.RETURN_GENERATED_KEYS);
            // Data is never null here: the earlier check returns false when the id is -1 and the
            // data is null, so the placeholder is always present.
            ps.setBytes(1, fich.getData());
            ps.execute();
            ResultSet rs = ps.getGeneratedKeys();
            if (rs.next()) {
                // Copying the generated key back makes later saves of this file take the UPDATE
                // path.
                fich.setId(rs.getInt(1));
            }
        } else if (fich.getData() != null) {
            PreparedStatement ps = bd.getConnection()
                    .prepareStatement("UPDATE Fichier " + values +
                            " WHERE idFichier=" + fich.getId());
            ps.setBytes(1, fich.getData());
            ps.execute();
        } else {
            bd.execute("UPDATE Fichier " + values +
                    " WHERE idFichier=", fich.getId());
        }
        fich.setAllSaved();
        return true;
    }

    /**
     * Suppression (physique) d'un enregistrement.
     *
     * @param idFichier id du fichier demande
     * @throws ExceptionSuppressionImpossible Exception BDD éventuelle (+ comporte la précédente)
     */
    public static void supprimer(int idFichier) throws ExceptionSuppressionImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.executeInstruction("DELETE FROM Fichier WHERE idFichier=", idFichier);
        } catch (SQLException ex) {
            Ressources.getLogger().log(Level.SEVERE, "EnrFichier.supprimer: exception", ex);
            throw new ExceptionSuppressionImpossible(ex);
        }
    }
}
