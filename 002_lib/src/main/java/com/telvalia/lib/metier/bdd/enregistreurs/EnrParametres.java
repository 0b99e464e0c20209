package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionAccesDonnees;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class EnrParametres
{
    public static void charger(Map<String,String> params) throws SQLException
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT code,valeur from Parametre");
            // The map is cleared only after the query succeeds, so a failed query leaves the old
            // values in place.
            params.clear();
            while(set.next())
            {
                String value = set.getString(2);
                // NULL values become "" and the rest are trimmed, so callers never get null from
                // this map.
                params.put(set.getString(1),value==null?"":value.trim());
            }
            set.close();
        }
    }

    /**
     * Sauve ou met à jour un parametre
     * @param key cle du parametre
     * @param value valeur du parametre
     * @throws java.sql.SQLException Erreur si problème Echec Bd
     */
    public static void sauver(String key, String value) throws SQLException
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            //operateur ON DUPLICATE KEY UPDATE
            bd.execute("INSERT INTO Parametre SET code='",key,"',valeur='",value,
                       "' ON DUPLICATE KEY UPDATE valeur='",value,"'");
        }
    }
    
    /**
     * Selectionne le parametre
     * @param key cle
     * @return La valeur
     * @throws com.telvalia.lib.exception.ExceptionAccesDonnees Error d'acces aux données
     */
    public static String get(String key) throws ExceptionAccesDonnees
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT valeur FROM Parametre WHERE code = '",key,"'");
            if(set.next())
                return set.getString(1);
            else
                return null;
        }
        catch(SQLException err)
        {
            throw new ExceptionAccesDonnees(err);
        }
    }
    
    /**
     * Retourne actuellement le nouveau numero de presta<br/>
     * et ajoute 1 au Parametre d'id "adm.PrestaNumero"
     * @return nouveau numero de presta
     * @throws java.sql.SQLException erreur 
     */
    public static int getNewPrestaNumero() throws SQLException
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            // At most two attempts: a failure or missing row on the first pass recreates the
            // parameter at "0" and tries again.
            boolean retry = true;
            Connection cnx = bd.getConnection();
            while(true)
            {
                try
                {
                    //Assure la Validité d'autoincrement
                    //---------------------------------
                    cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                    cnx.setAutoCommit(false);
                    //on ajoute 1
                    //---------------------------------
                    bd.execute("UPDATE Parametre SET valeur=valeur+1 WHERE code='adm.PrestaNumero'");
                    //on lit l'id autoincrement + 1
                    //---------------------------------
                    ResultSet set = bd.executeInstruction("SELECT valeur FROM Parametre WHERE code='adm.PrestaNumero'");
                    if(set.next())
                        return set.getInt(1);
                }
                catch(SQLException e)
                {//dans le Cas d'une erreur Retry une fois à 0
                    if(!retry)
                        throw e;
                }
                finally
                {
                    // Autocommit is turned back on after every attempt, including the return,
                    // which commits the pending increment.
                    cnx.setAutoCommit(true);
                }
                // The second failure ends here; with the parameter reset to "0", the retry returns
                // 1.
                if(!retry)
                    throw new SQLException("Erreur en lecture Parametre.adm.PrestaNumero");
                //Si erreur ou parametre absent on va le recréer
                retry = false;
                sauver("adm.PrestaNumero","0");
            }
        }
    }

    public static void delete(String cle) throws SQLException
    {
        try( LBaseDeDonnee bd = Ressources.getConnexion())
        {
            bd.execute("DELETE FROM parametre WHERE code='",cle,"'");
        }
    }

    public static void rename(String oldCle, String newCle) throws SQLException
    {
        try( LBaseDeDonnee bd = Ressources.getConnexion())
        {
            // An absent oldCle updates nothing and raises no error.
            bd.execute("UPDATE parametre SET code='",newCle,"' WHERE code='",oldCle,"'");
        }
    }
    
    
}
