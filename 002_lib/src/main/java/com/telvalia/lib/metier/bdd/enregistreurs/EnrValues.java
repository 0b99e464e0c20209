/*
 * Reads server variable and status name/value pairs with SHOW statements and returns them as
 * KeyValue lists. getVariable and getStatus pass an optional LIKE filter through getValues.
 * getEtatCluster asks for two cluster rows with a WHERE clause instead. Every read ends in
 * getValuesWhere, which takes a connection from Ressources, runs the assembled statement and
 * copies the first two columns of each row.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.KeyValue;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrValues {
    
    //--------------------------------------------------------------------------
    // Lecture des valeurs des variables (comme SHOW variables).
    public static List<KeyValue> getVariable(String filtre) throws SQLException {
        return getValues("SHOW variables", filtre);
    }
    
    //--------------------------------------------------------------------------
    // Lecture des valeurs des status (comme SHOW status).
    public static List<KeyValue> getStatus(String filtre) throws SQLException {
        return getValues("SHOW status", filtre);
    }
    
    //--------------------------------------------------------------------------
    private static List<KeyValue> getValues(String command, String filtre) throws SQLException {
        // An empty filter, as LString.isEmpty judges it, leaves the bare SHOW command, which lists
        // every row. Otherwise the filter is escaped and used as a LIKE pattern, so "wsrep%" gives
        // SHOW status LIKE 'wsrep%'.
        return getValuesWhere(command, (LString.isEmpty(filtre) ? "" : " LIKE '" + LBaseDeDonnee.escape(filtre) + "'"));
    }
    
    //--------------------------------------------------------------------------
    // Retourne {wsrep_cluster_size,wsrep_local_state}
    public static int[] getEtatCluster() throws SQLException {
        List<KeyValue> list = getValuesWhere("SHOW STATUS", " WHERE Variable_name='wsrep_cluster_size' OR Variable_name='wsrep_local_state'");
        // Without both rows the server is not a cluster node (a single MariaDB still reports
        // wsrep_cluster_size); {-1, -1} marks that case for callers.
        if (list.size() < 2) { // N'est pas un noeud d'un cluster
            return new int[] {-1, -1};
        }
        // Rows are taken by position: the first is read as the cluster size and the second as the
        // local state. Each is converted by LUty.convExactNumber and then narrowed to int.
        int cluster_size = (int) LUty.convExactNumber(list.get(0).getValue());
        int local_state = (int) LUty.convExactNumber(list.get(1).getValue());
        return new int[] {cluster_size, local_state};
    }
    
    //--------------------------------------------------------------------------
    private static List<KeyValue> getValuesWhere(String command, String where) throws SQLException {
        // try-with-resources closes the connection on return or on an exception; the list is
        // complete before that happens.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(command + where);
            List<KeyValue> list = new ArrayList<>();
            while (set.next()) {
                // Column 1 holds the variable name and column 2 its value, as SHOW returns them.
                list.add(new KeyValue(set.getString(1), set.getString(2)));
            }
            return list;
        }
    }
}
