package com.telvalia.lib.metier.bdd.editAuto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class EditDataTest {

    @Test
    void filtresCommunsDansLaRequete() {
        String q = (String) new EditDataSites("t", "e", "10", "20", "Parc'1", null, null, null, null, 0, "s", "x", false, false)
                .createQuery().get("query");
        assertTrue(q.contains("frParc IN (SELECT idParc FROM Parc WHERE Nom='Parc''1')"), q);
        assertTrue(q.contains("Site.resiliation IS NULL"));
        assertTrue(q.contains("between LPAD('10',10,'0') and LPAD('20',10,'0')"));
        assertFalse(q.contains("TypeSite WHERE"), "filtre absent : null");

        EditDataHisto histo = new EditDataHisto("t", "e", null, null, null, null, null, null, null, 1, "s", "x", null, null,
                true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, "JP",
                new Date(0), null, null, false);
        assertTrue(histo.isPeriodic());
        assertEquals(EditPeriod.JOUR_PREC, histo.getPeriode());
        histo.setDateFin(new Date(1000));
        q = (String) histo.createQuery().get("query");
        assertTrue(q.contains("dateRecep > '19700101") && q.contains("dateRecep < '19700101"), q);
        assertTrue(q.contains("Site.resiliation < NOW()"));
        assertFalse(new EditDataSites("t", "e", null, null, null, null, null, null, null, 9, "s", "x", true, false).isPeriodic());
    }
}
