/*
 * Checks each alarm code format obtained through FormatCode.get(Format), plus the static helpers
 * of FormatCode and FormatSystem. Every test feeds literal codes and asserts how they are
 * classified as alarm or end, inverted, split into partition and zone, and validated. System codes
 * written between braces come last, including the case where Contact ID defers to them.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.net.ProtocoleAlarm.Format;

import org.junit.jupiter.api.Test;

/**
 * Règles des formats de code : alarme ou fin, inverse, partition et zone, validité, codes systèmes.
 */
class FormatCodeTest {

    @Test
    void contactId() {
        FormatCode cid = FormatCode.get(Format.CONTACT_ID);
        assertTrue(cid instanceof FormatCodeContact);
        // A leading 1 marks an alarm and a leading 3 an end; getInverse swaps the two in both
        // directions.
        assertTrue(cid.isAlarme("113001015"));
        assertFalse(cid.isAlarme("313001015"));
        assertEquals("313001015", cid.getInverse("113001015"));
        assertEquals("113001015", cid.getInverse("313001015"));
        // getFinAlarme changes the event number as well as the qualifier, and the inverse on the
        // next line maps it back to the 627 alarm.
        assertEquals("362801000", cid.getFinAlarme("162701000"), "fin de programmation : 627 devient 628");
        assertEquals("162701000", cid.getInverse("362801000"));
        // "113001015" splits as qualifier 1, event 130, partition 01 and zone 015, giving 1 and
        // 15.
        assertEquals(1, cid.getNumPartition("113001015"));
        assertEquals(15, cid.getNumZoneUser("113001015"));
        assertEquals(TransEntite.Type.ZONE, cid.getTypeEntite("113001015"));
        // The event number decides the entity type: 130 is a zone and 401 is a user.
        assertEquals(TransEntite.Type.USER, cid.getTypeEntite("140101003"));
        assertTrue(cid.isValide("113001015"));
        assertFalse(cid.isValide("1130010150"), "trop long");
    }

    @Test
    void siaBelledonneEtAutres() {
        FormatCode sia = FormatCode.get(Format.SIA_R);
        assertTrue(sia.isAlarme("BA010015"));
        assertEquals("BR010015", sia.getInverse("BA010015"));
        // "BA010015" reads partition 01 and zone 0015 after the two-letter event.
        assertEquals(1, sia.getNumPartition("BA010015"));
        assertEquals(15, sia.getNumZoneUser("BA010015"));

        FormatCode bdn = FormatCode.get(Format.BELLEDONNE);
        assertTrue(bdn.isAlarme("1999"));
        assertFalse(bdn.isAlarme("2999"));
        assertEquals("2999", bdn.getInverse("1999"));
        // The last three digits give the zone or user, here 999.
        assertEquals(999, bdn.getNumZoneUser("1999"));
        assertTrue(bdn.isValide("3001"));
        assertFalse(bdn.isValide("3005"), "fonction 3 : 3000 à 3002 seulement");
        assertFalse(bdn.isValide("1a99"), "minuscule refusée");

        FormatCode divers = FormatCode.get(Format.DIVERS);
        assertTrue(divers.isAlarme("105"));
        assertEquals("205", divers.getInverse("105"));
        assertTrue(FormatCode.get(Format.STRATEL).isAlarme("A01"));
        assertEquals("F01", FormatCode.get(Format.STRATEL).getInverse("A01"));

        FormatCode srg = FormatCode.get(Format.ADEMCO_SRG);
        // Alarm and end are both inverted, and the 503/504 pair swaps in both directions.
        assertEquals("A01", srg.getInverse("F01"), "une fin donne son alarme");
        assertEquals("503", srg.getInverse("504"));
        assertEquals("504", srg.getInverse("503"));
        FormatCode f1 = FormatCode.get(Format.F1COM);
        assertTrue(f1.isValide("1000042"));
        assertFalse(f1.isValide("100004"), "sept chiffres");
        assertEquals("2000042", f1.getInverse("1000042"));
    }

    @Test
    void codesAvecJokerEtMiseEnForme() {
        // The first argument is the pattern and the second the received code; the pattern only has
        // to match the start of the code.
        assertTrue(FormatCode.isCodeOk("1?3", "1234"), "? accepte tout caractère");
        assertFalse(FormatCode.isCodeOk("1?4", "1234"));
        assertFalse(FormatCode.isCodeOk("12345", "1234"), "code reçu plus court que le modèle");
        // Spaces, dots and leading zeros are dropped, whereas a braced system code is left as it
        // is.
        assertEquals("1234", FormatCode.formatCode("001 2.34"));
        assertEquals("{am}5", FormatCode.formatCode("{am}5"));
    }

    @Test
    void codesSystemes() {
        // Here 105 yields "{am}05", and 5 is read back as its partition.
        String abs = FormatSystem.getCodeAbsence(Info.Nature.MARCHE, null, 105);
        assertEquals("{am}05", abs);
        assertTrue(FormatSystem.isSystem(abs));
        assertEquals(FormatSystem.Type.ABS_MARCHE, FormatSystem.getType(abs));
        assertTrue(FormatSystem.getType(abs).isPeriodic());
        assertEquals(5, FormatSystem.getNumPartition(abs));
        FormatCode cid = FormatCode.get(Format.CONTACT_ID);
        // Contact ID hands braced codes to FormatSystem rather than parsing digits.
        assertEquals(5, cid.getNumPartition(abs), "le format système prime");
        assertEquals("{NSA}E130", FormatSystem.getCodeInfoInconnue("E130"));
        String finBlocage = FormatSystem.getCodeBlocage(false, "113");
        assertFalse(FormatSystem.isFormatAlarme(finBlocage));
        assertTrue(FormatSystem.isFormatAlarme(FormatSystem.getCodeBlocage(true, "113")));
        // Inverting an end-of-blocking code through Contact ID gives the matching
        // start-of-blocking code.
        assertEquals(FormatSystem.getCodeBlocage(true, "113"), cid.getInverse(finBlocage));
        assertFalse(FormatSystem.isSystem("113001015"));
    }
}
