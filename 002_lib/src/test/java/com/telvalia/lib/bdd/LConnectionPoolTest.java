/*
 * Runs LConnectionPool against the test MariaDB at Bdd.URL. The first test checks that a released
 * connection is handed out again, and that a call allowed to wait still opens a new connection at
 * once while under the limit. It then checks that a 21st connection throws SQLException once 20
 * are held, and that a waiting call is woken by a release from another thread. The second test
 * runs four threads, each doing 300 take, query and close cycles, and checks that none hangs and
 * none fails.
 */
package com.telvalia.lib.bdd;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LConnectionPoolTest {

    @Test
    void prendreRendreReutiliserPlafondEtAttente() throws Exception {
        Ressources.setLogger(Logger.getLogger("test.pool"));
        LConnectionPool pool = LConnectionPool.createConnection(Bdd.URL, "atlant", "telvalia", "telvalia",
                Logger.getLogger("test.pool"), new Properties());
        LBaseDeDonnee bd = pool.getConnexion();
        assertTrue(bd.validate());
        bd.release();
        assertSame(bd, pool.getConnexion(), "une connexion rendue est réutilisée");
        long ouverture = System.currentTimeMillis();
        LBaseDeDonnee autre = pool.getConnexion(true, 10_000);
        assertNotSame(bd, autre);
        // The 5 s bound lies well below the 10 s wait. Passing it shows that the connection was
        // opened directly, not obtained after the wait expired.
        assertTrue(System.currentTimeMillis() - ouverture < 5_000, "toutes prises sous le plafond : une nouvelle, sans attendre");
        autre.close();
        bd.close();

        List<LBaseDeDonnee> prises = new ArrayList<>();
        for (int i = 0; i < 20; i++) prises.add(pool.getConnexion());
        assertEquals(20, pool.getSize());
        assertThrows(SQLException.class, pool::getConnexion, "plafond de 20");

        // The 300 ms sleep lets the main thread enter the waiting getConnexion before connection 5
        // is released.
        new Thread(() -> { try { Thread.sleep(300); } catch (InterruptedException e) { } prises.get(5).release(); }).start();
        long debut = System.currentTimeMillis();
        LBaseDeDonnee attendue = pool.getConnexion(true, 10_000);
        // The waiter must receive the very connection that was released, not a new one.
        assertSame(prises.get(5), attendue);
        assertTrue(System.currentTimeMillis() - debut < 5_000, "réveillé par la libération, pas par le délai");

        pool.closeConnections();
        assertEquals(0, pool.getSize());
        // The connection is still held by the test, yet closeConnections has closed it.
        assertFalse(attendue.validate(), "fermée");
    }

    @Test
    void plusieursThreadsPrennentEtRendentSansBlocage() throws Exception {
        Ressources.setLogger(Logger.getLogger("test.pool"));
        LConnectionPool pool = LConnectionPool.createConnection(Bdd.URL, "atlant", "telvalia", "telvalia",
                Logger.getLogger("test.pool"), new Properties());
        List<Thread> threads = new ArrayList<>();
        List<Exception> erreurs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Thread t = new Thread(() -> {
                try {
                    for (int n = 0; n < 300; n++) {
                        try (LBaseDeDonnee bd = pool.getConnexion()) {
                            bd.execute("SELECT 1");
                        }
                    }
                } catch (Exception e) {
                    // The list is a plain ArrayList shared by four threads, so each add is
                    // synchronized.
                    synchronized (erreurs) { erreurs.add(e); }
                }
            });
            // Daemon threads plus the bounded join let a stuck thread fail the test without
            // keeping the JVM alive.
            t.setDaemon(true);
            t.start();
            threads.add(t);
        }
        for (Thread t : threads) t.join(20_000);
        assertTrue(threads.stream().noneMatch(Thread::isAlive), "aucun thread bloqué entre le pool et une connexion");
        assertEquals(List.of(), erreurs);
        pool.closeConnections();
    }
}
