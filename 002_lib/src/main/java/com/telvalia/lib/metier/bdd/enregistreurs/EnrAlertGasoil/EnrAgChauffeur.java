/*
 * Reads and writes driver rows of the agchauffeur table, each call opening its own connection from
 * Ressources and closing it through try-with-resources. getAll and charger both turn rows into
 * AgChauffeur objects through loadLight, so they share one column mapping. ecrire and supprimer
 * key on idChauffeur, and ecrire either inserts or overwrites, so callers need not check whether
 * the row exists first.
 */
package com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.alertGasoil.AgChauffeur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrAgChauffeur
{
    /**
     * Rows are mapped inside the try block because the ResultSet comes from the connection, which
     * is closed as soon as the block ends; an empty table gives an empty list, never null.
     */
    public static List<AgChauffeur> getAll() throws SQLException
    {
        List<AgChauffeur> chauff = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM agchauffeur");
            while(set.next())
            {
                AgChauffeur c = loadLight(set);
                chauff.add(c);
            }
        }
        return chauff;
    }

    /**
     * Looks a driver up by its code column rather than by id; if several rows share a code only
     * the first one returned is used, and no row at all raises ExceptionEntreeInexistante instead
     * of returning null.
     */
    public static AgChauffeur charger(String code) throws Exception
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM agchauffeur WHERE "
                    + LBaseDeDonnee.escapeValues("code='", code, "'"));
            if(!set.next()) throw new ExceptionEntreeInexistante();
            return loadLight(set);
        }
    }

    public static void ecrire(AgChauffeur c) throws Exception
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            // The same column list is used for the insert and for the update part, so on a key
            // clash every listed column is overwritten while idChauffeur stays as it was.
            String values = LBaseDeDonnee.escapeValues(
                    "code='", c.getCode(),
                    "',nom='", c.getNom(),
                    "',telephone='", c.getTelephone(),
                    "'");
            bd.executeInstruction("INSERT INTO agchauffeur SET idChauffeur="+ c.getChauffeurId() +","+ values
                  +" ON DUPLICATE KEY UPDATE "+ values);
        }
    }

    private static AgChauffeur loadLight(ResultSet set) throws SQLException
    {
        // Column names read here must stay in step with those written by ecrire.
        return new AgChauffeur(set.getInt("idChauffeur"),
                set.getString("code"),
                set.getString("nom"),
                set.getString("telephone")
        );
    }

    public static void supprimer(AgChauffeur c) throws SQLException
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            bd.executeInstruction("DELETE FROM agchauffeur WHERE idChauffeur="+ c.getChauffeurId());
        }
    }
}
