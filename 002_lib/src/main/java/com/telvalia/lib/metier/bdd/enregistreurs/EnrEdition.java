/*
 * Saves serialized objects in the Edition table, keyed by titre, with the object's bytes in the
 * edition column. enregistrer serializes with ObjectOutputStream and writes through a REPLACE, get
 * deserializes the stored bytes, supprimer deletes by titre and getAll lists titles. Each method
 * opens its own connection, logs failures at SEVERE and wraps them, in
 * ExceptionErreurEnregistrement for writes and ExceptionChargementImpossible for reads.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class EnrEdition {

    /**
     * No prior lookup is made, unlike EnrEditAuto.enregistrer: the REPLACE statement alone chooses
     * between inserting and overwriting a row that collides on a unique key.
     */
    public static void enregistrer(Serializable o, String titre) throws ExceptionErreurEnregistrement {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String req = LBaseDeDonnee.escapeValues("REPLACE Edition SET edition=? , titre='", titre, "'");
            PreparedStatement ps = bd.getConnection().prepareStatement(req);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            // The whole serialized form is bound as a stream to the edition placeholder; titre is
            // already written into the request text.
            ps.setBlob(1, new ByteArrayInputStream(baos.toByteArray()));
            ps.execute();
        } catch (IOException | SQLException e) {
            Ressources.getLogger().log(Level.SEVERE, "EnrEdition.enregistrer: exception", e);
            throw new ExceptionErreurEnregistrement(e);
        }
    }

    public static void supprimer(String titre) throws ExceptionErreurEnregistrement {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM Edition WHERE titre='", titre, "'");
        } catch (SQLException e) {
            Ressources.getLogger().log(Level.SEVERE, "EnrEdition.supprimer: exception", e);
            throw new ExceptionErreurEnregistrement(e);
        }
    }

    /**
     * Returns null when the titre is absent, and otherwise the deserialized object of the first
     * row the query returns, which the caller must cast.
     */
    public static Object get(String titre) throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT edition FROM Edition WHERE titre='", titre, "'");
            if (!set.next()) {
                return null;
            }
            // Column 1 is edition, the only selected column, and it holds the serialized bytes.
            InputStream in = set.getBlob(1).getBinaryStream();
            ObjectInputStream ois = new ObjectInputStream(in);
            Object o = ois.readObject();
            in.close();
            return o;
        } catch (IOException | SQLException | ClassNotFoundException e) {
            Ressources.getLogger().log(Level.SEVERE, "EnrEdition.get: exception", e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Reads titles only, so a stored object that no longer deserializes does not make this listing
     * fail.
     */
    public static List<String> getAll() throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT titre FROM Edition");
            ArrayList<String> res = new ArrayList<>();
            while (set.next()) {
                res.add(set.getString(1));
            }
            return res;
        } catch (SQLException e) {
            Ressources.getLogger().log(Level.SEVERE, "EnrEdition.getList: exception", e);
            throw new ExceptionChargementImpossible(e);
        }
    }
}
