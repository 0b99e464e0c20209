/*
 * Checks that an exception thrown by a task given to Ressources.nouvelleTache reaches the logger
 * set through Ressources.setLogger, with the Throwable attached to the record. The handler stores
 * the thrown object and releases the latch, and the test waits up to 5 s for it.
 */
package com.telvalia.lib.bdd;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ThreadPoolExecutorLoggerTest {

    @Test
    void tacheEnErreurTracee() throws Exception {
        Logger logger = Logger.getLogger("test.pool");
        // Keeps the deliberate error off the parent console handlers.
        logger.setUseParentHandlers(false);
        CountDownLatch trace = new CountDownLatch(1);
        // A one-slot array lets the anonymous handler hand the Throwable back to the test.
        Throwable[] recu = new Throwable[1];
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { recu[0] = r.getThrown(); trace.countDown(); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        Ressources.setLogger(logger);
        Ressources.nouvelleTache(() -> { throw new IllegalStateException("échec"); });
        assertTrue(trace.await(5, TimeUnit.SECONDS));
        assertEquals("échec", recu[0].getMessage());
    }
}
