package com.telvalia.lib.net.ProtocoleAlarm;

import static com.telvalia.lib.net.ProtocoleAlarm.Recepteur.champ;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.net.message.MessageMax;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Chaque décodeur reçoit une trame de son protocole par un transport TCP sur 127.0.0.1 ; le
 * HandlerAlarme reçoit transmetteur, code, format et date, et l'acquit revient.
 */
class DecodeursTest {

    static byte[] octets(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void stratel() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoStratel::new)) {
            String trame = "\u0002\u001600001234A10000010\u0017\u0016B00000001\u0017\u0003";
            r.envoyer(octets(trame));
            assertArrayEquals(octets(trame), r.reponse(trame.length()), "chaque octet de la trame est renvoyé en écho");
            for (String code : new String[] {"A01", "A07", "A16", "999"}) {
                MessageMax m = r.alarme();
                assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra), "zéros de tête retirés");
                assertEquals(code, champ(m, ProtoAlarm.Fields.codInf));
                assertEquals(Format.STRATEL, m.getData().getChamp(ProtoAlarm.Fields.format));
                assertNotNull(m.getData().getChamp(ProtoAlarm.Fields.datFrt));
            }
            r.envoyer(octets("\u0002\u0016B00000001\u0017\u0003"));
            r.reponse(12);
            assertNull(r.alarmes.poll(1, java.util.concurrent.TimeUnit.SECONDS), "trop courte : refusée");
        }
    }
}
