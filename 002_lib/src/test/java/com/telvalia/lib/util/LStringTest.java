/*
 * Tests for LString parsing and formatting. Covered cases are address:port parsing, the XML value
 * read that reverses InfoRecue.texteXml, two-way text/HTML conversion, padding, truncation, format
 * with and without arguments, emptiness checks and byte dumps. Invalid addresses must throw
 * IllegalArgumentException, and null text must give an empty string or null.
 */
package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.metier.objets.Acquit;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.ObjetBaseId;

import org.junit.jupiter.api.Test;

class LStringTest {

    @Test
    void adresseEtPort() {
        LString.AddressPort adp = LString.parseAddressPort("127.0.0.1:3001");
        assertEquals("127.0.0.1", adp.addr);
        assertEquals(3001, adp.port);
        // Without a colon the port defaults to 0.
        assertEquals(0, LString.parseAddressPort("10.1.2.3").port, "port absent");
        // Rejected: three octets, an octet above 255, letters, a non-numeric port, a port above
        // 65535 and two colons.
        for (String bad : new String[] {"127.0.0", "256.0.0.1", "a.b.c.d", "1.2.3.4:x", "1.2.3.4:70000", "1.2.3.4:5:6"})
            assertThrows(IllegalArgumentException.class, () -> LString.parseAddressPort(bad), bad);
    }

    @Test
    void valeurXmlInverseDeTexteXml() {
        // The preceding element checks that lookup finds the tag anywhere in the string.
        String xml = "<a>1</a>" + InfoRecue.texteXml("news", "42");
        assertEquals("42", LString.getXMLValue(xml, "news"));
        assertNull(LString.getXMLValue(xml, "absent"));
        assertEquals("def", LString.getXMLValue(xml, "absent", "def"));
        // An Acquit whose data is null yields null.
        assertNull(new Acquit().getDonneesXml(Acquit.XML_NEWS_ID), "donnees null : valeur absente");
    }

    @Test
    void htmlEtTexte() {
        String html = LString.text2Html("a < b & \"c\"\nd");
        // Less-than, ampersand and double quote become entities, and a newline becomes <br>;
        // html2text reverses all of these.
        assertEquals("a &lt; b &amp; &quot;c&quot;<br>d", html);
        assertEquals("a < b & \"c\"\nd", LString.html2text(html));
        // Style content in the head is dropped, leaving only body text.
        assertEquals("titre", LString.html2text("<html><head><style>p{}</style></head><body><p>titre</p></body></html>"));
        assertEquals("Prévenir l'élève & co", LString.html2text("Pr&#233;venir l'&#233;l&#232;ve &amp; co"), "entités numériques");
        assertEquals("", LString.html2text(null));
        assertEquals("", LString.text2Html(null));
    }

    @Test
    void completionTroncatureEtFormat() {
        assertEquals("0000000042", LString.adjustLeft0("42", 10));
        assertEquals("07", LString.leftPad2(7));
        // Width 2 with a four-digit value keeps all four digits.
        assertEquals("2026", LString.leftPad(2026, 2), "jamais tronqué");
        assertEquals("abc", ObjetBaseId.limite("abcdef", 3));
        assertNull(LString.truncate(null, 3));
        // A width of 5 keeps four characters plus a dot.
        assertEquals("abcd.", LString.abrev("abcdefgh", 5));
        // With no arguments the pattern is not interpreted, so a lone % does not throw.
        assertEquals("100% ok", LString.format("100% ok"), "sans argument : tel quel");
        assertEquals("n=5", LString.format("n=%d", 5));
        assertTrue(LString.isEmptyTrim("  ") && !LString.isEmpty(" ") && LString.isEmpty(null));
        // Bytes 13 and 10 are shown as hex in angle brackets, while 0xE9 is read as the ISO-8859-1
        // é.
        assertEquals("a<0D><0A>\u00e9", LString.dumpBytes(new byte[] {'a', 13, 10, (byte) 0xE9}, null));
    }
}
