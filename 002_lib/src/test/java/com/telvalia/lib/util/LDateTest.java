/*
 * Unit tests for the LDate helpers: day bounds, adding and diffing minutes, seconds and days, slot
 * checks, Monday-based weekday indexes and the next-period computation. Expected values come from
 * GregorianCalendar or from new Date(), so now-relative cases allow a small margin.
 */
package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.metier.objets.HoraireJour;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class LDateTest {

    @Test
    void bornesDuJourEtDifferences() {
        Date d = new GregorianCalendar(2026, Calendar.MARCH, 10, 14, 35, 12).getTime();
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 10).getTime(), LDate.startOfDay(d));
        // endOfDay returns milliseconds, one before midnight of the next day, so 23:59:59.999 on
        // March 10.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11).getTimeInMillis() - 1, LDate.endOfDay(d.getTime()));

        Date plus = LDate.calcMinutes(d, 90);
        assertEquals(90, LDate.diffMinutes(plus, d));
        // diffSeconds subtracts its second argument from its first: d minus d + 90 min gives -90 ×
        // 60 = -5400.
        assertEquals(-5400, LDate.diffSeconds(d, plus));
        assertEquals(2, LDate.diffJours(LDate.calcDays(d, 2), d));
        // 14:35 + 500 min is 22:55 on March 10, only 65 minutes before midnight, yet one calendar
        // day apart.
        assertEquals(1, LDate.diffJours(LDate.startOfDay(LDate.calcDays(d, 1)), LDate.calcMinutes(d, 500)), "jours calendaires");
        // The margin below 10 000 ms absorbs the time between both calls.
        assertTrue(LDate.diffMillis(LDate.calcSeconds(null, 10), new Date()) > 9_000, "base null = maintenant");

        // With a null third argument, only the order of the first two dates decides.
        assertTrue(LDate.isCreneau(d, plus, null), "borne null : pas de limite");
        assertFalse(LDate.isCreneau(plus, d, null));
    }

    @Test
    void joursDeSemaineAvecFeriesIndex7() throws Exception {
        Calendar lundi = new GregorianCalendar(2026, Calendar.DECEMBER, 7);
        Calendar dimanche = new GregorianCalendar(2026, Calendar.DECEMBER, 13);
        // December 7, 2026 is a Monday; indexes run from Monday 0 to Sunday 6.
        assertEquals(0, LDate.dayOfWeek(lundi));
        assertEquals(6, LDate.dayOfWeek(dimanche));
        assertEquals("Lundi", LDate.weekDay(0));
        assertEquals("Dimanche", LDate.weekDay(6));

        HoraireJour ferie = new HoraireJour();
        // Index 7, past Sunday, is the holiday slot.
        ferie.setJour(7);
        assertTrue(ferie.toString().contains("Fér"), ferie.toString());
    }

    @Test
    void prochainePeriode() {
        Date dernier = LDate.calcMinutes(null, -10);
        // Last run 10 minutes ago with period 60 and tolerance 5 gives about 50 minutes from now,
        // within 1 minute.
        assertEquals(50, LDate.diffMinutes(LDate.getNextPeriod(dernier, 60, 5), new Date()), 1);
        // Dernier test trop ancien : l'échéance est ramenée après maintenant moins la tolérance.
        Date ancien = LDate.calcMinutes(null, -600);
        Date next = LDate.getNextPeriod(ancien, 60, 5);
        // The lower bound of -6 leaves room for the 5-minute tolerance.
        assertTrue(LDate.diffMinutes(next, new Date()) > -6 && LDate.diffMinutes(next, new Date()) <= 60);
    }
}
