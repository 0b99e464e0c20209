package com.telvalia.lib.bdd;

import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base MariaDB des tests : schéma atlant sur 127.0.0.1:3306 (chargé par .ci/mariadb), compte telvalia.
 */
public final class Bdd {

    public static final String URL = "jdbc:mariadb://127.0.0.1:3306";
    private static LConnectionPool pool;

    private Bdd() { }

    /** Pool du schéma atlant installé dans les Ressources, tables vidées. */
    public static synchronized LConnectionPool init(String... tables) throws SQLException {
        // The pool is created once per JVM and shared by all tests, but the tables are still
        // emptied on every call.
        if (pool == null) {
            Logger logger = Logger.getLogger("test.bdd");
            Ressources.setLogger(logger);
            pool = LConnectionPool.createConnection(URL, "atlant", "telvalia", "telvalia", logger, new Properties());
            Ressources.setPool(pool);
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Tables are emptied in the order given.
            for (String t : tables) bd.execute("DELETE FROM " + t);
        }
        return pool;
    }

    /** Exécute des instructions SQL de préparation. */
    public static void sql(String... sqls) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            for (String s : sqls) bd.execute(s);
        }
    }
}
