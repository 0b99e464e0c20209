/*
 * Keeps one lastget value per society number in the agsociete table. charger never fails on a
 * missing row: it returns a society whose lastget is the current time in epoch seconds, and
 * nothing is stored until ecrire upserts it under the idSociete taken from getCode.
 */
package com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.alertGasoil.AgSociete;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

public class EnrAgSociete
{
    public static AgSociete charger(int num) throws SQLException
    {
        AgSociete soc = new AgSociete(num);
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM agsociete WHERE idSociete=" + num);
            // Example: for an unknown number 7 the returned AgSociete holds the current epoch
            // second, so a caller reading lastget starts from now rather than from zero.
            if(set.next()) soc.setLastGet(set.getLong("lastget"));
            else soc.setLastGet(Instant.now().getEpochSecond());
        }

        return soc;
    }

    public static void ecrire(AgSociete s) throws Exception
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            String values = "lastget=" + s.getLastGet();
            bd.executeInstruction("INSERT INTO agsociete SET idSociete="+ s.getCode() +","+ values
                                          +" ON DUPLICATE KEY UPDATE "+ values);
        }
    }
}
