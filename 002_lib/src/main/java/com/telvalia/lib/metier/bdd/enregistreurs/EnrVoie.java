/*
 * Saves, deletes and loads channels ("Voie"). A channel is stored as one Voie row with its id,
 * config and name, plus one ParametreVoie key/value row for each parameter. sauver upserts the row
 * and then replaces all of its parameters. supprimer deletes the parameters before the row. getAll
 * rebuilds Voie objects from a join ordered by id. Failures are wrapped in the library's own
 * exceptions.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Voie;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnrVoie {
    
    /**
     * Key strings; the methods of this class do not refer to them or to the MEDIA_ constants
     * below.
     */
    public static final String CLE_ACTIVE       = "active";
    public static final String CLE_PROTOCOLE    = "proto";
    public static final String CLE_PROTO_SPEC   = "proto-spec";
    public static final String CLE_MEDIA        = "media";
    public static final String CLE_ADRESSE      = "addr";
    public static final String CLE_PORT         = "port";
    public static final String CLE_DELAI_MAX    = "delai-max";
    public static final String CLE_DIFF_MAX     = "diff-max";
    public static final String CLE_HORODATAGE   = "horodatage";
    public static final String CLE_POLLING      = "polling";
    public static final String CLE_PREFIXE      = "prefixe";
    public static final String CLE_PERIODIQUES  = "periodiques";
    public static final String CLE_SDA          = "sda";
    
    public static final String MEDIA_SERIE      = "SERIE";  // Communication via ports série
    public static final String MEDIA_TCP_SERVEUR = "TCP-S"; // Communication via TCP-IP
    public static final String MEDIA_TCP_CLIENT = "TCP-C";  // Communication via TCP-IP
    public static final String MEDIA_UDP        = "UDP";    // Communication via UDP
    public static final String MEDIA_SPECIF     = "SPECIF"; // Communication via liaison spécifique
    
    //--------------------------------------------------------------------------
    // Sauvegarde une voie en BDD.
    public static void sauver(Voie v) throws ExceptionErreurEnregistrement {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // One SET list serves both the insert and the ON DUPLICATE KEY UPDATE branch, so
            // saving an existing id overwrites its config and name instead of failing. The name
            // goes to escapeValues as its own argument, between the literal fragments.
            String values = LBaseDeDonnee.escapeValues("idVoie=" + v.getId() + ",config=" + v.getConfig() + ",nom='", v.getNom(), "'");
            bd.executeInsert("INSERT Voie SET " + values + " ON DUPLICATE KEY UPDATE " + values);
            String strID = String.valueOf(v.getId());
            // Every stored parameter of the channel is deleted before the current ones are
            // inserted, so a parameter removed from the object also disappears from the table. The
            // delete and the insert are separate statements.
            bd.execute("DELETE FROM ParametreVoie WHERE frVoie=" + strID);
            // Set once the INSERT head has been prepared, so the head is written only once and
            // only when at least one parameter has a non-empty value.
            boolean lignes = false;
            for (Map.Entry<String, String> e : v.getEntrySet()) {
                // Parameters with empty values are not stored; for {a=1, b=""} a single row is
                // written.
                if (!e.getValue().isEmpty()) {
                    if (!lignes) {
                        bd.prepare("INSERT INTO ParametreVoie (frVoie,cle,valeur) VALUES ");
                        lignes = true;
                    }
                    // The key is concatenated into a literal fragment, while the id and the value
                    // are passed as separate arguments. Each tuple ends with a comma.
                    bd.prepare(LBaseDeDonnee.escapeValues("(", strID, ",'" + e.getKey() + "','", e.getValue(), "'),"));
                }
            }
            // Runs only when a tuple was prepared, so the statement never reaches the database
            // with nothing after its head.
            if (lignes) {
                bd.prepareRemoveLast();
                bd.executePrepared();
            }
            // The object is marked saved only after all statements succeed. On an SQLException the
            // flag is left unchanged and the error is rethrown as ExceptionErreurEnregistrement.
            v.setSaved(true);
        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }
    }
    
    //--------------------------------------------------------------------------
    // Supprime une voie de la BDD.
    public static void supprimer(Voie v) throws ExceptionEntreeInexistante, ExceptionSuppressionImpossible {
        // -1 is the id this method sets after deleting, so a channel already deleted through it is
        // rejected without touching the database.
        if (v.getId() == -1) {
            throw new ExceptionEntreeInexistante();
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String id = String.valueOf(v.getId());
            // Parameter rows are removed first, before the Voie row they point to through frVoie.
            bd.execute("DELETE FROM ParametreVoie WHERE frVoie=" + id);
            bd.execute("DELETE FROM Voie WHERE idVoie=" + id);
            // After the reset, a second supprimer on the same object throws
            // ExceptionEntreeInexistante.
            v.setId(-1);
            v.setSaved(false);
        } catch (SQLException e) {
            throw new ExceptionSuppressionImpossible(e);
        }
    }
    
    //--------------------------------------------------------------------------
    // Retourne une liste des voies de la BDD.
    // Si inactives=false ; ne retourne que les voies actives.
    public static List<Voie> getAll(boolean inactives) throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            List<Voie> listVoies = new ArrayList<>();
            int oldId = -1;
            Voie voie = null;
            // The query is an inner join, so a channel with no ParametreVoie row is not returned.
            // Ordering by idVoie keeps each channel's rows together.
            ResultSet set = bd.executeInstruction("SELECT * FROM voie,parametrevoie WHERE idVoie=frVoie ORDER BY idVoie");
            while (set.next()) {
                int id = set.getInt("idVoie");
                // A new Voie is started whenever the id changes. For rows with ids 3, 3, 5, the
                // first two rows fill channel 3 and the third starts channel 5.
                if (oldId != id) {
                    oldId = id;
                    voie = new Voie();
                    voie.setId(id);
                    voie.setConfig(set.getInt("config"));
                    voie.setNom(set.getString("nom"));
                    voie.setSaved(true);
                    listVoies.add(voie);
                }
                // Every row adds its pair, including the row that created the channel.
                voie.putParametre(set.getString("cle"), set.getString("valeur"));
            }
            if (!inactives) {
                // Filtering happens after loading, through Voie.isActive, so inactive channels are
                // still read from the database.
                listVoies.removeIf(candidate -> !candidate.isActive());
            }
            return listVoies;
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible(e);
        }
    }
    
}
