package com.telvalia.lib.bdd;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pool de threads qui trace dans le logger des Ressources toute tâche terminée en erreur.
 */
public class ThreadPoolExecutorLogger extends ThreadPoolExecutor {

    public ThreadPoolExecutorLogger(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Base behaviour first. t is non-null only for exceptions escaping tasks given to execute.
        // Tasks given to submit() keep their exception in the Future, so they are not logged here.
        super.afterExecute(r, t);
        if (t != null) {
            logErreur(String.valueOf(r), t);
        }
    }

    /**
     * Trace l'erreur d'une tâche dans le logger des Ressources (ou le global s'il n'y en a pas).
     */
    public static void logErreur(String nom, Throwable t) {
        Logger log = Ressources.getLogger() != null ? Ressources.getLogger() : Logger.getGlobal();
        log.log(Level.SEVERE, "Erreur tâche " + nom, t);
    }
}
