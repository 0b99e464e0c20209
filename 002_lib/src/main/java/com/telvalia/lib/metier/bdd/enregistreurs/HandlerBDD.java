/*
 * A java.util.logging handler that queues records in memory and writes them to the Log and
 * LogLigne tables from its own daemon thread. publish appends a record under the queue lock and
 * wakes the thread at once for levels above INFO; otherwise the thread flushes every freq ms.
 * flush writes one Log row per record, then LogLigne rows for its parameters, its exception
 * message and its stack frames. close flushes and then ends the loop.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

//------------------------------------------------------------------------------
public class HandlerBDD extends Handler implements Runnable {
    
    /**
     * Pending records, guarded by the list's own monitor, while flush and run synchronize on the
     * handler itself.
     */
    private final List<LogRecord> file = new LinkedList<>();
    /**
     * Cleared by close, which ends run's loop after its current wait and flush.
     */
    private boolean run = true;
    /**
     * Wait period of the background loop, in milliseconds.
     */
    private final static long freq = 2333; // ms
    
    public HandlerBDD() {
        // The thread starts in the constructor and, being a daemon, does not keep the JVM running.
        Thread t = new Thread(this, "logging thread");
        t.setDaemon(true);
        t.start();
    }
    
    @Override
    public void publish(LogRecord record) {
        synchronized (file) {
            file.add(record);
        }
        // Only levels above INFO, such as WARNING or SEVERE, wake the thread early; lower levels
        // wait for the timed flush.
        if (record.getLevel().intValue() > Level.INFO.intValue()) {
            synchronized (this) {
                notifyAll();
            }
        }
    }
    
    @Override
    public synchronized void flush() {
        // Checked without the queue lock; a record added at this moment is written by a later
        // flush.
        if (file.isEmpty()) {
            return;
        }
        LBaseDeDonnee bd = null;
        try {
            // A second attempt, with 100, follows when the first call gives no open connection. If
            // both fail, the records stay queued.
            bd = Ressources.getConnexion(1_000);
            if ((bd == null) || bd.getConnection().isClosed()) {
                bd = Ressources.getConnexion(100);
            }
            if ((bd == null) || bd.getConnection().isClosed()) {
                return;
            }
            bd.setLogging(false);
            // The records are taken and the queue emptied under its lock; records published
            // while they are written wait for the next flush.
            List<LogRecord> records;
            synchronized (file) {
                records = new ArrayList<>(file);
                file.clear();
            }
            for (LogRecord log : records) {
                ResultSet set = bd.executeInsert("INSERT INTO Log (login, date, niveau, log) VALUES ('",
                        bd.getLogin(), "',FROM_UNIXTIME(",
                        log.getMillis() / 1000, "),",
                        log.getLevel().intValue(), ",'", log.getMessage(), "')");
                // Reads the generated Log id from the returned key set; it becomes frLog of the
                // detail lines.
                set.next();
                // ordre starts at 1 and keeps counting across parameters, the exception message
                // and the stack frames. Two parameters and an exception with three frames give 1
                // and 2, then 3, then 4 to 6.
                int id = set.getInt(1), ordre = 1;
                if (log.getParameters() != null) {
                    for (Object o : log.getParameters()) {
                        bd.executeInsert("INSERT INTO LogLigne (frLog, ordre, log) VALUES (", id, ",", ordre++, ",'", o, "')");
                    }
                }
                Throwable t = log.getThrown();
                if (t != null) {
                    bd.executeInsert("INSERT INTO LogLigne (frLog, ordre, log) VALUES (", id, ",", ordre++, ",'", t.getLocalizedMessage(), "')");
                    StackTraceElement[] els = t.getStackTrace();
                    for (StackTraceElement e : els) {
                        bd.executeInsert("INSERT INTO LogLigne (frLog, ordre, log) VALUES (", id, ",", ordre++, ",'", e, "')");
                    }
                }
            }
        } catch (SQLException e) {
            if (bd != null) {
                System.out.println(bd.getLastSQL());
            }
            e.printStackTrace();
        } finally {
            // Records taken before an SQL error are dropped.
            if (bd != null) {
                bd.release();
            }
        }
    }
    
    @Override
    public void close() {
        flush();
        // close flushes first and then clears run, so the loop stops after its current wait.
        run = false;
    }
    
    @Override
    public void run() {
        while (run) {
            try {
                synchronized (this) {
                    wait(freq);
                }
                // Flushes after every wait, whether publish woke the thread or the time ran out.
                flush();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    //--------------------------------------------------------------------------
    public static void purge(int nbrJours) throws Exception {
        // At least 31 days of logs must be kept.
        Enreg.purge("Log", "date", nbrJours, 31);
    }
    
}
