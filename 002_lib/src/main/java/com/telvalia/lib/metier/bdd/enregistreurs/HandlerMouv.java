/*
 * Collects the text of SQL statements that change data and writes them in batches to the Mouvement
 * table. log keeps a statement only if it contains update, insert, replace, delete or alter, in
 * any case. An LTimer runs flush every FLUSH_FREQ ms, and flush builds one multi-row INSERT that
 * records the database user and the current time with each text. The list is cleared after each
 * attempt, except when no open connection could be obtained.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LTimer;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class HandlerMouv implements Runnable {
    
    /**
     * Because find is used, the keyword may appear anywhere: "SELECT ... WHERE x='delete'" is kept
     * too.
     */
    private static final Pattern PATTERN = Pattern.compile("(?i:update|insert|replace|delete|alter).*");
    private static final long FLUSH_FREQ = 1111; // ms
    private static final int MAX_LOG_SIZE = 5000;
    private final List<String> listSQLs = new LinkedList<>();
    
    public HandlerMouv() {
        new LTimer("Ecriture Mouvements", FLUSH_FREQ, this);
    }
    
    public void log(String sql) {
        if (PATTERN.matcher(sql).find()) {
            synchronized (listSQLs) {
                listSQLs.add(sql);
            }
        }
    }
    
    public void flush() {
        // The list lock is held for the whole flush, so log calls block while a batch is being
        // written.
        synchronized (listSQLs) {
            if (listSQLs.isEmpty()) {
                return;
            }
            LBaseDeDonnee bd = null;
            boolean garder = false;
            try {
                bd = Ressources.getConnexion(1_000);
                if ((bd == null) || bd.getConnection().isClosed()) {
                    bd = Ressources.getConnexion(100);
                }
                if ((bd == null) || bd.getConnection().isClosed()) {
                    // garder keeps the statements for the next run; the return still passes
                    // through the finally block.
                    garder = true;
                    return;
                }
                bd.setLogging(false);
                bd.prepare("INSERT INTO Mouvement (user, date, mv) VALUES ");
                boolean first = true;
                for (String log : listSQLs) {
                    // The text is cut to MAX_LOG_SIZE - 2 characters, e.g. 4998 when the limit is
                    // 5000, before it is escaped, so that the cut never splits an escape.
                    if (log.length() > (MAX_LOG_SIZE - 2)) {
                        log = log.substring(0, (MAX_LOG_SIZE - 2));
                    }
                    log = LBaseDeDonnee.escape(log);
                    if (first) {
                        first = false;
                    } else {
                        bd.prepare(",");
                    }
                    bd.prepare("(user(),now(),'");
                    bd.prepare(log);
                    bd.prepare("')");
                }
                // The whole batch goes out as a single statement.
                bd.executePrepared();
            } catch (SQLException e) {
                if (bd != null) {
                    System.out.println(bd.getLastSQL());
                }
                // After an SQL error the finally block still clears the list, so that batch is
                // lost.
                e.printStackTrace();
            } finally {
                if (!garder) {
                    listSQLs.clear();
                }
                if (bd != null) {
                    bd.release();
                }
            }
        }
    }
    
    @Override
    public void run() {
        flush();
    }
    
    //--------------------------------------------------------------------------
    public static void purge(int nbrJours) throws Exception {
        // At least 92 days of movements must be kept.
        Enreg.purge("Mouvement", "date", nbrJours, 92);
    }
}
