package com.telvalia.lib.bdd;

import java.sql.SQLException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Ressources partagées du plugin de gestion de base de données.
 *
 */
public abstract class Ressources {

    private static ThreadPoolExecutor threadPool;
    private static LConnectionPool poolConnexion;
    private static Preferences preferences;
    private static Logger logger;

    /**
     * Paramétrer le pool de connexions.
     *
     * @param pool
     * @throws SQLException en cas d'échec.
     */
    public static void setPool(LConnectionPool pool) throws SQLException {
        // The previous pool is closed before the new one is tested, even if that test then fails.
        if (poolConnexion != null) {
            poolConnexion.closeConnections();
        }
        poolConnexion = pool;

        // test
        if (pool == null) {
            return;
        }
        // Closing the test connection releases it back into the new pool.
        try (LBaseDeDonnee bd = pool.getConnexion()) {
            if (!bd.validate()) {
                throw new SQLException("Test de la connexion échoué");
            }
        } catch (SQLException e) {
            // On failure the field is left null rather than keeping an untested pool.
            poolConnexion = null;
            throw e;
        }
    }

    /**
     * @return the poolConnexion
     */
    public static LConnectionPool getPoolConnexion() {
        return poolConnexion;
    }

    /**
     * Obtenir une connexion du pool avec les logs actifs.
     *
     * @return
     * @throws java.sql.SQLException
     */
    public static LBaseDeDonnee getConnexion() throws SQLException {
        // Every call goes through poolConnexion, so setPool must have succeeded first.
        return poolConnexion.getConnexion(true);
    }

    /**
     * Obtenir une connexion à la base de donnée.
     *
     * @return
     * @throws SQLException
     */
    public static LBaseDeDonnee getConnexion(boolean logging) throws SQLException {
        return poolConnexion.getConnexion(logging);
    }

    /**
     * Attendre au maximum une certaine durée pour obtenir une connexion.
     *
     * @param l la durée maximal en milisecondes
     * @return
     * @throws java.sql.SQLException
     */
    public static LBaseDeDonnee getConnexion(long l) throws SQLException {
        // The waiting variant always returns a connection with logging off.
        return poolConnexion.getConnexion(false, l);
    }

    /**
     * @return the préférences.
     */
    public static Preferences getPreferences() {
        return preferences;
    }

    /**
     * @param pref the preferences to set
     */
    public static void setPreferences(Preferences pref) {
        preferences = pref;
    }

    /**
     * Sélectionner les options de cette application, stockées dans le noeud
     * donné de la racine utilisateur.
     */
    public static void setPreferences(String name) {
        preferences = Preferences.userRoot().node(name);
    }

    /**
     * Logging
     *
     * @return
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Enregistrer les événements immédiatement.
     */
    public static void flushLog() {
        for (Handler hdl : logger.getHandlers()) {
            hdl.flush();
        }
    }

    /**
     * @param err
     */
    public static void log(Exception err) {
        logger.log(Level.SEVERE, err.getClass().getSimpleName(), err);
    }

    /**
     * @param err
     */
    public static void log(String err) {
        // The message is logged at SEVERE with an empty-string parameter.
        logger.log(Level.SEVERE, err, "");
    }

    /**
     * @param l the logger to set
     */
    public static void setLogger(Logger l) {
        logger = l;
    }

    /**
     * Initialiser un nouvellle tache à executer en parallèle avec l'execution
     * principale du programme.
     *
     * @param r une tache à executer
     */
    public synchronized static void nouvelleTache(Runnable r) {
        if (threadPool == null) {
            // Created lazily on the first task. A SynchronousQueue holds no tasks, so each task is
            // handed directly to a thread.
            threadPool = new ThreadPoolExecutorLogger(1, 100, 120L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        // remove() drops r only if it is still queued, never while it is running.
        threadPool.remove(r);
        threadPool.execute(r);
    }

}
