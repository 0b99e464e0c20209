/*
 * Reads and replaces the whole licence option table. charger returns every option keyed and sorted
 * by its id, and sauver rewrites the table from a collection in one multi-row insert.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargement;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.metier.objets.Option;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

public class EnrLicence {
    
    /**
     * If several rows share an idOption, only the last one read is kept.
     */
    public static SortedMap<String, Option> charger() throws ExceptionChargement {
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction("SELECT * FROM licence");
            Option o;
            SortedMap<String, Option> options = new TreeMap<>();
            while(set.next()) {
                o = new Option(set.getString("idOption"), set.getInt("limite"),
                                set.getDate("debut"), set.getDate("fin")
                            );
                options.put(o.getOption(), o);
            }
            return options;
        } catch (SQLException e) {
            throw new ExceptionChargement(e);
        }
    }

    //Sauvegarde des licences------------------------------------------------------------------------

    public static void sauver(Collection<Option> options) throws ExceptionErreurEnregistrement {
        // The table is emptied first even when the collection is empty, so saving an empty
        // collection removes every licence.
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            //Suppression de toutes les licences existantes
            bd.execute("DELETE FROM Licence");
            if(options.isEmpty())
                return;
            //Enregistrement des licences à partir de la liste
            bd.prepare("INSERT INTO Licence (idOption, limite, debut, fin) VALUES ");
            Date fin;
            for (Option o : options) {
                fin = o.getFin();
                // Dates are written through FROM_UNIXTIME as whole seconds since the epoch, so
                // milliseconds are dropped. A null end date is stored as NULL, while the start
                // date must not be null.
                bd.prepareValues("('", o.getOption(), "',", o.getLimite(),
                        ",FROM_UNIXTIME(", o.getDebut().getTime()/1000,
                        ")," + ((fin == null)
                                ? "NULL),"
                                : " FROM_UNIXTIME(" + fin.getTime()/1000 + ")),")
                        );
            }
            // Each tuple is written with a trailing comma; prepareRemoveLast runs once after the
            // loop, before the single statement is executed.
            bd.prepareRemoveLast();
            bd.executePrepared();
        } catch (SQLException e) {
            throw new ExceptionErreurEnregistrement(e);
        }
    }
}
