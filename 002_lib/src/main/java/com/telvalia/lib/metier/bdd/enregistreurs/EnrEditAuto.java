/*
 * Persists EditAuto entries in the editauto table, each a Java-serialized object in the datas blob
 * plus a titre and an edition type. enregistrer finds an existing entry with the same titre within
 * the edition through getAllEditData, then updates that row by id or falls back to a REPLACE.
 * Readers share getData, which deserializes the current row's datas blob, and getEdit, which
 * copies a row's columns into an EditAuto. getAllEditData skips rows that cannot be deserialized,
 * while get and getAllEdits let those errors reach the caller. Each public method opens its own
 * connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.metier.bdd.editAuto.EditData;
import com.telvalia.lib.metier.objets.EditAuto;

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

public class EnrEditAuto 
{
    /**
     * The titre match ignores case but only looks at rows of the same edition, so saving "Bilan"
     * when "BILAN" exists in that edition overwrites that row and keeps its id. A SQLException
     * from the preliminary lookup reaches the caller unwrapped, while errors inside the try are
     * logged and wrapped in ExceptionErreurEnregistrement.
     */
    public static void enregistrer(Serializable o, String titre, String edition) throws ExceptionErreurEnregistrement, SQLException {
        List<EditAuto> liste = getAllEditData(edition);
        EditAuto old = null;
        for (EditAuto e : liste) {
            if (e.getTitre().equalsIgnoreCase(titre)) {
                old = e;
                break;
            }
        }
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            // With no match, the MySQL REPLACE ... SET form inserts a row, and it deletes and
            // reinserts any row that collides on a unique key. With a match, only datas changes
            // and the row keeps its id.
            String req = old == null
                ? LBaseDeDonnee.escapeValues("REPLACE Editauto SET datas=? , titre='",titre,"',edition='",edition,"'")
                : "UPDATE Editauto set datas=? WHERE idEditAuto=" + old.getId();
            try (PreparedStatement ps = bd.getConnection().prepareStatement(req)) {
                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                ObjectOutputStream oos=new ObjectOutputStream(baos);
                oos.writeObject(o);
                // The serialized bytes are bound as a stream to the only ? placeholder, which both
                // request forms put on datas.
                ps.setBlob(1, new ByteArrayInputStream(baos.toByteArray()));
                ps.execute();
            }
        }
        catch (IOException | SQLException e)
        {
            Ressources.getLogger().log(Level.SEVERE,"EnrEdition.enregistrer: exception",e);
            throw new ExceptionErreurEnregistrement(e);
        }
    }
    
    /**
     * Returns null when no row has this titre. If several editions share the titre, whichever row
     * the query returns first is deserialized. Deserialization errors are logged and wrapped in
     * ExceptionChargementImpossible.
     */
    public static Object getObject(String titre) throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT datas FROM editauto WHERE titre='",titre,"'");
            if (!set.next()) return null;
            return getData(set);
        }   catch (IOException | SQLException | ClassNotFoundException e)
        {
            Ressources.getLogger().log(Level.SEVERE,"Erreur EditAuto", e);
            throw new ExceptionChargementImpossible(e);
        }
    }
    
    /**
     * Reads only the edition column, so nothing is deserialized; null means the titre is unknown.
     */
    public static String getTypeEdition(String titre) throws ExceptionChargementImpossible
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion()) {
            ResultSet set=bd.executeInstruction("SELECT edition FROM editauto WHERE titre='",titre,"'");
            if (!set.next()) return null; else return set.getString(1);
        } catch (SQLException e){
            Ressources.getLogger().log(Level.SEVERE,"EnrEditAuto.getTypeEdition: exception",e);
            throw new ExceptionChargementImpossible(e);
        }
    }
    
    /**
     * Fills the given EditAuto in place, keyed by the id it already holds, and overwrites its
     * titre, edition and data. No row raises ExceptionEntreeInexistante.
     */
    public static void get(EditAuto edit) throws SQLException, ExceptionEntreeInexistante, ClassNotFoundException, IOException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT * FROM editauto where idEditAuto="+edit.getId());
            if (!set.next()) throw new ExceptionEntreeInexistante();
            getEdit(set, edit);
        }
    }

    /**
     * One row that fails to deserialize aborts the whole list, unlike getAllEditData, which logs
     * that row and goes on.
     */
    public static List<EditAuto> getAllEdits() throws SQLException, ClassNotFoundException, IOException
    {
        List<EditAuto> edits=new ArrayList<>();
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT * FROM editauto");
            while (set.next())
            {
                EditAuto ed=new EditAuto();
                getEdit(set,ed);
                edits.add(ed);
            }
            return edits;
        }
    }
    
    /**
     * Lists titles only, so it works even when some stored blobs can no longer be deserialized.
     */
    public static List<String> getAll() throws SQLException
    {
        ArrayList<String> EditionsName=new ArrayList<>();
        try (LBaseDeDonnee bd=Ressources.getConnexion()){
            ResultSet set=bd.executeInstruction("SELECT titre FROM editauto");
            while (set.next())
            {
                EditionsName.add(set.getString(1));
            }
        }
        return EditionsName;
    }

    /**
     * Each row is read inside its own try, so an IOException or ClassNotFoundException drops just
     * that row after logging. An object that is not an EditData raises ClassCastException, which
     * this catch does not cover.
     */
    public static List<EditAuto> getAllEditData(String edition) throws SQLException
    {
        ArrayList<EditAuto> listEditAuto = new ArrayList<>();
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            ResultSet set=bd.executeInstruction("SELECT * FROM editauto where edition='",edition,"'");
            while (set.next()) {
                try {
                    EditAuto ea=new EditAuto();
                    ea.setId(set.getInt("idEditAuto"));
                    ea.setEdition(set.getString("edition"));
                    ea.setTitre(set.getString("titre"));
                    InputStream in=set.getBlob("datas").getBinaryStream();
                    ObjectInputStream ois=new ObjectInputStream(in);
                    Object o=ois.readObject();
                    in.close();
                    ea.setData((EditData) o);
                    listEditAuto.add(ea);
                } catch (IOException | ClassNotFoundException e) {
                    Ressources.log(e);
                }
            }
        }
        return listEditAuto;
    }
    
    public static void supprimer(int id) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            bd.execute("DELETE FROM editauto WHERE idEditAuto="+id);
        }
    }
    
    /**
     * Expects the columns idEditAuto, titre, edition and datas in the current row, and casts the
     * stored object to EditData.
     */
    private static void getEdit(ResultSet set, EditAuto edit) throws SQLException, IOException, ClassNotFoundException
    {
        edit.setId(set.getInt("idEditAuto"));
        edit.setTitre(set.getString("titre"));
        edit.setEdition(set.getString("edition"));
        edit.setData((EditData)getData(set));
    }
    
    /**
     * Reads a single serialized object from the datas column of the row the cursor is on; the
     * caller must already have moved the cursor with next.
     */
    private static Object getData(ResultSet set) throws SQLException, IOException, ClassNotFoundException
    {
        InputStream in=set.getBlob("datas").getBinaryStream();
        ObjectInputStream ois=new ObjectInputStream(in);
        Object o=ois.readObject();
        in.close();
        return o;
    }
}
