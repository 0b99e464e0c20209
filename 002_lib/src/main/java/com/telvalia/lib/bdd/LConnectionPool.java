package com.telvalia.lib.bdd;

import com.telvalia.lib.metier.bdd.enregistreurs.HandlerMouv;
import com.telvalia.lib.util.LTimer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LConnectionPool implements ConnexionOwner {

    /**
     * Les connexions utilisées depuis plus d'une minute sont vérifiées puis
     * libérées ou fermées.
     */
    private static final long TIMEOUT_CNX = 60000;
    /**
     * Taille maximale de connexion mise en cache.
     */
    private static final int MAX_SIZE = 20;
    /**
     * Un rafraichissement des connexions à lieu toutes les 30 secondes.
     */
    private static final long REAPER_DELAY = 30000;
    private final List<LBaseDeDonnee> connections;
    private final String adresse;
    private final String schema;
    private final Object lock = new Object();
    private Logger logger;
    private HandlerMouv mouvement;
    private Properties properties;

    /**
     * @param adresse
     * @param schema
     */
    private LConnectionPool(String adresse, String schema) {
        this.adresse = adresse;
        this.schema = schema;
        properties = new Properties();
        connections = new ArrayList<>(3);
        new LTimer("Atlant-BDD Connexion Reaper", REAPER_DELAY, REAPER_DELAY, () -> reapConnections());
    }

    /**
     * Schéma de la base courante.
     *
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Créer un pool de connexions à une base de donnée.
     *
     * @param adresse
     * @param schema
     * @param user
     * @param password
     * @param l
     * @param prop
     *
     * @return
     *
     * @throws SQLException
     */
    public static LConnectionPool createConnection(String adresse, String schema, String user, String password, Logger l, Properties prop) throws SQLException {
        LConnectionPool p = new LConnectionPool(adresse, schema);
        // user and password are written into the caller's Properties, which the pool then keeps
        // and passes to DriverManager.
        prop.put("user", user);
        prop.put("password", password);
        p.properties = prop;
        p.setLogger(l);

        // test
        p.getConnexion().release();
        return p;
    }

    /**
     * Libérer les connexions utilisées depuis trop longtemps et fermer celles
     * qui ne sont plus valides.
     */
    public synchronized void reapConnections() {
        try {
            // At now = 100000 ms, ageMax = 40000, so a connection leased at 30000 is past the
            // timeout.
            final long ageMax = System.currentTimeMillis() - TIMEOUT_CNX;
            Iterator<LBaseDeDonnee> it = connections.iterator();
            while (it.hasNext()) {
                LBaseDeDonnee l = it.next();
                if (l.isInUse()) {
                    // A connection leased past the timeout is released if it still answers,
                    // otherwise removed and closed.
                    if (ageMax > l.getLastUse()) {
                        if (l.validate()) {
                            l.release();
                        } else {
                            it.remove();
                            l.kill();
                        }
                    }
                } else if (!l.validate()) {
                    it.remove();
                    l.kill();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fermer toutes les connexions peu importe leur état.
     */
    public synchronized void closeConnections() {
        for (LBaseDeDonnee l : connections) {
            try {
                l.kill();
            } catch (SQLException e) {
            }
        }
        connections.clear();
    }

    /**
     * Obtenir une connexion libre ou en créer une nouvelle.
     *
     */
    public synchronized LBaseDeDonnee getConnexion() throws SQLException {
        for (LBaseDeDonnee l : connections) {
            // The first free connection in list order is leased.
            if (l.lease()) {
                l.setMouvement(mouvement);
                return l;
            }
        }
        // MAX_SIZE counts every connection in the list, leased or not.
        if (connections.size() >= MAX_SIZE) {
            throw new SQLException("Nombre maximal de connexion du pool atteint: " + MAX_SIZE);
        }
        Connection conn = DriverManager.getConnection(adresse + "/" + schema, properties);
        LBaseDeDonnee c = new LBaseDeDonnee(conn);
        c.setMouvement(mouvement);
        c.setLogger(logger);
        c.setOwner(this);
        // Leased before being added so it is handed out only to this caller.
        c.lease();
        connections.add(c);

        Ressources.getLogger().log(Level.FINE, "LBaseDeDonnee.getConnexion(): nouvelle connexion (" + connections.size() + ")");
        return c;
    }

    /**
     * Obtenir une connexion libre ou en créer une nouvelle.
     *
     * @param logging activer les logs lors de l'utilisation.
     * @return une connexion
     */
    public synchronized LBaseDeDonnee getConnexion(boolean logging) throws SQLException {
        LBaseDeDonnee cnx = getConnexion();
        cnx.setLogging(logging);

        return cnx;
    }

    /**
     * Obtenir une connexion en attendant qu'une se libère si aucune ne l'est.
     *
     * @param logging logs actifs
     * @param timeout attendre au maxmimum si aucune connexion n'est libre.
     * @return
     * @throws java.sql.SQLException
     */
    public LBaseDeDonnee getConnexion(boolean logging, long timeout) throws SQLException {
        synchronized (this) {
            // Fast path: a free or still creatable connection is returned without waiting.
            if (hasFreeConnection() || connections.size() < MAX_SIZE) {
                return getConnexion(logging);
            }
        }
        try {
            synchronized (lock) {
                // Woken by returnConnection on any release, or after timeout ms. A timeout of 0
                // waits until notified. Afterwards getConnexion either succeeds or throws the
                // pool-full SQLException.
                lock.wait(timeout);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            return getConnexion(logging);
        }
    }

    @Override
    public void returnConnection(LBaseDeDonnee conn) {
        synchronized (lock) {
            // Only wakes waiters. The connection stays in the list with inUse already cleared by
            // release.
            lock.notifyAll();
        }
    }

    /**
     * Obtenir le nombre de connexions de ce pool.
     *
     * @return le nombre de connexions ouvertes.
     */
    public int getSize() {
        return connections.size();
    }

    /**
     * Obtenir le nombre de connexion actuellement utilisées.
     *
     * @return le nombre de connexion utilisées.
     */
    public int getUsedConnections() {
        int i = 0;
        for (LBaseDeDonnee l : connections) {
            if (l.isInUse()) {
                i++;
            }
        }
        return i;
    }

    public synchronized boolean hasFreeConnection() {
        for (LBaseDeDonnee l : connections) {
            if (!l.isInUse()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fermer le pool au destructeur.
     */
    @Override
    @SuppressWarnings("FinalizeDeclaration")
    protected void finalize() {
        closeConnections();
    }

    /**
     * Initialiser le logger du pool.
     *
     * @param logger the logger to set
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
        for (LBaseDeDonnee l : connections) {
            l.setLogger(logger);
        }
    }

    /**
     * Initialiser le logger des mouvements du pool.
     *
     * @param mouv the mouvement to set
     */
    public void setMouvement(HandlerMouv mouv) {
        mouvement = mouv;
        for (LBaseDeDonnee l : connections) {
            l.setMouvement(mouvement);
        }
    }

    /**
     * @return the mouvement
     */
    public HandlerMouv getMouvement() {
        return mouvement;
    }

}
