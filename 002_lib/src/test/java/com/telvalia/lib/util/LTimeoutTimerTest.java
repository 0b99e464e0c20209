/*
 * Covers the LTimeout delay and the LTimer and LTimerEDT periodic runners. LTimeout is checked for
 * expiry, period restart, forcing, negative start values and wait time. The timers are checked for
 * surviving an exception in their task, changing rate, running on the Swing event thread and
 * restarting after stop. Latches and sleeps wait for the background runs.
 */
package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LTimeoutTimerTest {

    @Test
    void timeoutOutPeriodForceEtDepartNegatif() throws Exception {
        LTimeout to = new LTimeout(150);
        assertFalse(to.isOut());
        assertFalse(to.isPeriod());
        assertTrue(to.getWaitTime() > 100);
        Thread.sleep(200);
        assertTrue(to.isOut());
        // isPeriod reports expiry and restarts the delay, so isOut is false right after.
        assertTrue(to.isPeriod(), "écoulé : période et redémarrage");
        assertFalse(to.isOut());

        // force() expires the delay at once, while force(10_000) sets 10 seconds remaining.
        to.force();
        assertTrue(to.isOut());
        to.force(10_000);
        assertFalse(to.isOut());
        assertTrue(to.getWaitTime() > 9_000);

        // A negative value starts already expired, and restart then counts 5 000 ms.
        LTimeout neg = new LTimeout(-5_000);
        assertTrue(neg.isOut(), "une tempo négative démarre écoulée");
        neg.restart();
        assertFalse(neg.isOut(), "puis compte sa valeur absolue");
        assertTrue(neg.getRunTime() < 1_000);
    }

    @Test
    void timerTourneChangeDeCadenceEtSArrete() throws Exception {
        AtomicInteger nb = new AtomicInteger();
        CountDownLatch trois = new CountDownLatch(3);
        // A one-element array lets the task reach its own timer.
        LTimer[] timer = new LTimer[1];
        timer[0] = new LTimer("test", 0, 20, () -> {
            nb.incrementAndGet();
            trois.countDown();
            // The exception on the first run must not stop later runs.
            if (nb.get() == 1) throw new IllegalStateException("erreur tracée, timer continue");
            if (nb.get() == 3) timer[0].changeRate(60_000);
        });
        assertTrue(trois.await(2, TimeUnit.SECONDS));
        Thread.sleep(200);
        // Once the rate is 60 s, no fourth run happens within 200 ms.
        assertEquals(3, nb.get(), "la nouvelle cadence de 60 s retient le tir suivant");
        assertTrue(timer[0].isAlive());
        timer[0].stop();
        // The pause gives the timer thread time to end.
        Thread.sleep(100);
        assertFalse(timer[0].isAlive());
    }

    @Test
    void timerEdtSurLeThreadGraphique() throws Exception {
        AtomicBoolean surEdt = new AtomicBoolean();
        AtomicInteger nb = new AtomicInteger();
        CountDownLatch tir = new CountDownLatch(1);
        // With period 0 nothing runs until schedule is called.
        LTimerEDT timer = new LTimerEDT("edt", 0, () -> {
            surEdt.set(EventQueue.isDispatchThread());
            nb.incrementAndGet();
            tir.countDown();
        });
        Thread.sleep(150);
        assertEquals(0, nb.get(), "période 0 : en attente d'un schedule");
        // A period of 0 here means one run after 10 ms.
        timer.schedule(10, 0);
        assertTrue(tir.await(2, TimeUnit.SECONDS));
        assertTrue(surEdt.get());
        Thread.sleep(150);
        assertEquals(1, nb.get(), "période 0 : un seul tir");
        timer.stop();
        // After stop, schedule starts again, and a 20 ms period gives more than three runs in 300
        // ms.
        timer.schedule(10, 20);
        Thread.sleep(300);
        assertTrue(nb.get() > 3, "replanifié après stop");
        timer.stop();
    }
}
