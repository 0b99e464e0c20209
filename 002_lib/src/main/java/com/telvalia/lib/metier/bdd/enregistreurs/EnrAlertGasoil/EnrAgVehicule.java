/*
 * Reads, upserts and deletes vehicle rows of the agvehicule table, each call opening and closing
 * its own connection. getAll maps each row through loadLight. ecrire writes the same seven text
 * columns that loadLight reads, keyed on idVehicule, so adding a column means changing both.
 */
package com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.alertGasoil.AgVehicule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrAgVehicule
{
    public static List<AgVehicule> getAll() throws SQLException
    {
        // The rows are consumed before the try block closes the connection; an empty table gives
        // an empty list, never null.
        List<AgVehicule> vehi = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM agvehicule");
            while(set.next())
            {
                AgVehicule c = loadLight(set);
                vehi.add(c);
            }
        }
        return vehi;
    }

    private static AgVehicule loadLight(ResultSet set) throws SQLException
    {
        // Only idVehicule goes through the constructor; the seven text columns are set one by one
        // afterwards.
        AgVehicule vehi = new AgVehicule(set.getInt("idVehicule"));
        vehi.setIdentif(set.getString("identif"));
        vehi.setImmat(set.getString("immat"));
        vehi.setParc(set.getString("parc"));
        vehi.setMarque(set.getString("marque"));
        vehi.setModele(set.getString("modele"));
        vehi.setType(set.getString("type"));
        vehi.setSite(set.getString("site"));
        return vehi;
    }

    public static void ecrire(AgVehicule v) throws Exception
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            String values = LBaseDeDonnee.escapeValues(
                    "identif='", v.getIdentif(),
                    "',immat='", v.getImmat(),
                    "',parc='", v.getParc(),
                    "',marque='", v.getMarque(),
                    "',modele='", v.getModele(),
                    "',type='", v.getType(),
                    "',site='", v.getSite(),
                    "'");
            // Inserts under idVehicule, or, if that key already exists, rewrites all seven columns
            // from the same values string; the id itself is never changed by the update part.
            bd.executeInstruction("INSERT INTO agvehicule SET idVehicule="+ v.getVehiculeId() +","+ values
                    +" ON DUPLICATE KEY UPDATE "+ values);
        }
    }

    public static void supprimer(AgVehicule c) throws SQLException
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            // Deletes by id alone, so the other fields of the vehicle passed in play no part.
            bd.executeInstruction("DELETE FROM agvehicule WHERE idVehicule="+ c.getVehiculeId());
        }
    }
}
