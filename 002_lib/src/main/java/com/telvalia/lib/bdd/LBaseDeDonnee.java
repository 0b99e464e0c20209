package com.telvalia.lib.bdd;

import com.telvalia.lib.metier.bdd.enregistreurs.HandlerMouv;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Gère une connexion à une base de donnée
 *
 */
public class LBaseDeDonnee implements AutoCloseable {

    protected Connection connexion;
    /**
     * Filled by the prepare methods and emptied by flushPrepared, by release and by
     * executePrepared after a successful run.
     */
    private final StringBuilder prepared = new StringBuilder();
    protected String lastSQL;
    private boolean inUse;
    private long lastUse;
    private Logger log;
    private HandlerMouv mouvement;
    private ConnexionOwner owner;
    private boolean logging = false;
    private String user;
    private String host;
    /**
     * Only one Statement is open at a time. Each execute closes the previous one, which also
     * closes any ResultSet obtained from it.
     */
    private Statement instruction;

    public LBaseDeDonnee(Connection connexion) {
        setConnexion(connexion);
    }

    public void setOwner(ConnexionOwner o) {
        owner = o;
    }

    public ConnexionOwner getOwner() {
        return owner;
    }

    public String getLogin() throws SQLException {
        if (user == null) {
            // user() returns "name@host". The greedy patterns keep the text before the first '@'
            // as user and after the last '@' as host, so "app@localhost" gives "app" and
            // "localhost".
            ResultSet set = executeInstruction("select user()");
            set.next();
            user = set.getString(1).replaceAll("@.*", "");
            host = set.getString(1).replaceAll(".*@", "");
        }
        return user;
    }

    public String getHost() throws SQLException {
        if (host == null) {
            ResultSet set = executeInstruction("select user()");
            // first() needs a scrollable result, which execute provides.
            set.first();
            host = set.getString(1).replaceAll(".*@", "");
            user = set.getString(1).replaceAll("@.*", "");
        }
        return host;
    }

    /**
     * Initialise la connexion à la base de donnée.
     *
     * @param connexion
     */
    public synchronized void setConnexion(Connection connexion) {
        this.connexion = connexion;
        if (log != null) {
            log.logp(Level.FINER, getClass().getName(), "setConnexion", "base de données initialisée");
        }
    }

    /**
     * Executer une Instruction.
     *
     * @param elements
     * @return le ResultSet de l'instruction
     * @throws SQLException
     */
    public synchronized ResultSet executeInstruction(Object... elements) throws SQLException {
        return execute(elements).getResultSet();
    }

    /**
     * Executer une instruction producteur.
     *
     * @param elements
     * @return
     * @throws SQLException
     */
    public synchronized ResultSet executeInsert(Object... elements) throws SQLException {
        return execute(elements).getGeneratedKeys();
    }

    /**
     * Executer une instruction
     *
     * @param elements
     * @return l'instruction.
     * @throws SQLException
     */
    public synchronized Statement execute(Object... elements) throws SQLException {
        // constuire la commande
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            // Even-indexed elements are copied as raw SQL, and odd-indexed ones are escaped as
            // values. ("... WHERE n='", x, "'") escapes only x.
            b.append((i % 2 == 0) ? elements[i] : escape(elements[i]));
        }
        lastSQL = b.toString();
        // lastSQL is recorded even without a connection, and null is returned then.
        if (connexion == null) {
            return null;
        }

        if (instruction != null) {
            instruction.close();
        }
        // Scroll-insensitive so callers such as getHost can call first() on the result.
        instruction = connexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        try {
            // exécuter
            instruction.execute(lastSQL, Statement.RETURN_GENERATED_KEYS);
        } catch (SQLException err) {
            if (isLogging()) {
                LogRecord l = new LogRecord(Level.SEVERE, "requête échouée");
                l.setParameters(new String[]{lastSQL});
                l.setThrown(err);
                log.log(l);
            }
            throw err;
        }

        // mouvement receives only statements that succeeded, and only while logging is on.
        if (isLogging()) {
            if (mouvement != null) {
                mouvement.log(lastSQL);
            }

            LogRecord l = new LogRecord(Level.FINEST, "requête");
            l.setParameters(new String[]{lastSQL});
            log.log(l);
        }

        return instruction;
    }

    /**
     * éxécuter une instruction préparée.
     *
     * @return
     * @throws SQLException En cas d'échec de la commande.
     */
    public synchronized Statement executePrepared() throws SQLException {
        // With no connection or an empty buffer nothing runs, and the buffer is kept.
        if (connexion == null || prepared.length() <= 0) {
            return null;
        }
        lastSQL = prepared.toString();

        if (instruction != null) {
            instruction.close();
        }
        // Forward-only here, unlike execute, so results of a prepared run cannot be scrolled.
        instruction = connexion.createStatement();
        try {
            instruction.execute(lastSQL, Statement.RETURN_GENERATED_KEYS);
        } catch (SQLException err) {
            if (isLogging()) {
                LogRecord l = new LogRecord(Level.SEVERE, "requête préparée échouée");
                l.setParameters(new String[]{lastSQL});
                l.setThrown(err);
                log.log(l);
            }
            throw err;
        }

        if (isLogging()) {
            if (mouvement != null) {
                mouvement.log(lastSQL);
            }

            LogRecord l = new LogRecord(Level.FINEST, "requête préparée");
            l.setParameters(new String[]{lastSQL});
            log.log(l);
        }

        // On failure the exception skips this line, so the buffer keeps the statement until
        // flushPrepared or release.
        flushPrepared();
        return instruction;
    }

    public void prepare(Object s) {
        prepared.append(s);
    }

    /**
     * éviter les problèmes de protection.
     *
     * @param s
     */
    public void prepareEscape(Object s) {
        prepared.append(escape(s));
    }

    /**
     * Échape les valeurs comme pour une instruction de mise à jour
     *
     * @param e
     */
    public void prepareValues(Object... e) {
        prepared.append(escapeValues(e));
    }

    public void prepareRemoveLast() {
        // Removes one trailing character, e.g. a separator comma, and an empty buffer stays empty.
        prepared.setLength(Math.max(prepared.length() - 1, 0));
    }

    /**
     * Supprimer le buffer de commande préparée.
     */
    public void flushPrepared() {
        prepared.setLength(0);
    }

    /**
     * Protège les caractères mal venu dans une chaine de caractères.
     *
     * @return une chaine de caractères valide SQL
     * @param sql
     */
    public static String escape(Object sql) {
        // null becomes an empty string, not the text "null".
        if (sql == null) {
            return "";
        }
        String cmd = sql.toString();
        // Backslashes are doubled first so the ones added before quotes are not doubled again:
        // a'b\ becomes a\'b\\.
        if (cmd.contains("\\")) {
            cmd = cmd.replace("\\", "\\\\");
        }
        if (cmd.contains("'")) {
            cmd = cmd.replace("'", "\\'");
        }
        if (cmd.contains("\"")) {
            cmd = cmd.replace("\"", "\\\"");
        }
        return cmd;
    }

    /**
     * concatène plusieurs chaines en évitant les problèmes de protection
     *
     * @param elements
     * @return une chaine d'instruction SQL valide.
     */
    public static String escapeValues(Object... elements) {
        StringBuilder b = new StringBuilder(255);
        for (int i = 0; i < elements.length; i++) {
            // Same alternation as execute: even elements raw, odd elements escaped.
            b.append((i % 2 == 0) ? elements[i] : escape(elements[i]));
        }
        return b.toString();
    }

    /**
     * @return the lastSQL
     */
    public String getLastSQL() {
        return lastSQL;
    }

    /**
     * Fermer la connexion.
     *
     * @throws SQLException
     *
     */
    public void kill() throws SQLException {
        connexion.close();
    }

    public boolean isInUse() {
        return inUse;
    }

    public synchronized void release() {
        flushPrepared();
        // Turns logging back on after getConnexion(false). It only takes effect when a logger is
        // set.
        setLogging(true);
        // Cleared before the owner is notified, so a woken waiter finds this connection free.
        inUse = false;
        if (instruction != null) {
            try {
                instruction.close();
            } catch (SQLException e) {
                log.log(Level.SEVERE, "erreur de fermeture du Statement", e);
            }
        }
        if (owner != null) {
            owner.returnConnection(this);
        }
    }

    @Override
    public void close() {
        release();
    }

    /**
     * @return
     * @see java.lang.System#currentTimeMillis()
     */
    public long getLastUse() {
        return lastUse;
    }

    /**
     * Tester si la connexion est valide.
     *
     * @return vrai si la connexion est encore valide.
     */
    public boolean validate() {
        // Logging is off during the probe so it reaches neither the log nor mouvement. The
        // previous state is restored on both paths.
        boolean b = isLogging();
        try {
            setLogging(false);
            execute("select 'test'");
        } catch (Exception err) {
            setLogging(b);
            return false;
        }
        setLogging(b);
        return true;
    }

    /**
     * Attributer cette connexion.
     *
     * @return vrai si cette connexion peut-être attribuée.
     */
    public boolean lease() {
        if (inUse) {
            return false;
        }
        synchronized (this) {
            inUse = true;
            // The pool reaper compares this time with its timeout to find connections held too
            // long.
            lastUse = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * @return the connection
     */
    public Connection getConnection() {
        return connexion;
    }

    /**
     * @param logger
     */
    public void setLogger(Logger logger) {
        log = logger;
        // Setting a logger also switches logging on.
        setLogging(true);
    }

    /**
     * Activer le log de commandes.
     *
     * @param b
     * @return
     */
    public boolean setLogging(boolean b) {
        boolean old = logging;
        // Logging stays off without a logger whatever b is. The previous state is returned so
        // callers can restore it.
        logging = b && log != null;
        return old;
    }

    /**
     * @return the logging
     */
    public boolean isLogging() {
        return logging;
    }

    /**
     * @param mouvement the mouvement to set
     */
    public void setMouvement(HandlerMouv mouvement) {
        this.mouvement = mouvement;
    }

}
