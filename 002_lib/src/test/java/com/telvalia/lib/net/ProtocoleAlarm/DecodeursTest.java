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
public class DecodeursTest {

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

    /** STX + corps + ETX + LRC (XOR du corps, 2 car. hexa) + CR. */
    static byte[] septam(String corps) {
        int xor = 0;
        for (char c : corps.toCharArray()) xor ^= c;
        return octets("\u0002" + corps + "\u0003" + String.format("%02X", xor) + "\r");
    }

    @Test
    void septam() throws Exception {
        try (Recepteur r = Recepteur.tcp(v -> { try { return new ProtoSeptam(v); } catch (Exception e) { throw new RuntimeException(e); } })) {
            r.envoyer(septam("@1A2\u001F08\u001F1234\u001F113001015"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(2, m.getData().getChamp(ProtoAlarm.Fields.ligne));
            assertArrayEquals(ackSeptam('\u0006'), r.reponse(8), "acquit");

            r.envoyer(septam("@1J"));
            assertArrayEquals(ackSeptam('\u0006'), r.reponse(8), "trame diverse acquittée");
            byte[] corrompue = septam("@1A2\u001F08\u001F1234\u001F113001015");
            corrompue[corrompue.length - 2] ^= 1;
            r.envoyer(corrompue);
            assertEquals(0x15, r.reponse(8)[3], "LRC faux : refus");
            assertNull(r.alarmes.poll(500, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    static byte[] ackSeptam(char ack) {
        String trm = "\u0002@1" + ack + "\u0003";
        int xor = '@' ^ '1' ^ ack;
        return octets(trm + String.format("%02X", xor) + "\r");
    }

    @Test
    void surgard() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoSurgard::new)) {
            r.envoyer(octets("50101 18 1234E13001015\u0014"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertArrayEquals(new byte[] {6}, r.reponse(1));
            r.envoyer(octets("\0\0\0\u0017" + "50101 18 1234E13001015\u0014"));
            assertEquals("113001015", champ(r.alarme(), ProtoAlarm.Fields.codInf), "en-tête long de 4 octets");
            assertArrayEquals(new byte[] {0, 0, 0, 5, 6}, r.reponse(5));

            r.envoyer(octets("1011" + "0".repeat(13) + "@0000\u0014"));
            assertArrayEquals(new byte[] {6}, r.reponse(1), "scrutation acquittée");
            r.envoyer(octets("5012\u0014"));
            assertArrayEquals(new byte[] {0x15}, r.reponse(1), "trop courte : refusée");
            assertNull(r.alarmes.poll(500, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    static byte[] visual(String corps) {
        return octets(String.format("%06d%s", corps.length(), corps));
    }

    @Test
    void visual() throws Exception {
        try (Recepteur r = Recepteur.tcp(v -> { try { return new ProtoVisual(v); } catch (Exception e) { throw new RuntimeException(e); } })) {
            r.envoyer(visual("1A001<EMET>=1234<PROTO>=CONTACT-ID<EVEN>=1130<GROUPE>=1<ZONE>=15<DATE>=25122026<HEURE>=103000<SOCK_ID>=7"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime(), m.getData().getChamp(ProtoAlarm.Fields.datFrt));
            assertTrue(r.recoit("0000161A001<SOCK_ID>=7").endsWith("0000161A001<SOCK_ID>=7"), "acquit");

            r.envoyer(visual("1S001"));
            assertTrue(r.recoit("000013<WATCHDOG>=OK").endsWith("<WATCHDOG>=OK"), "scrutation");
            r.envoyer(visual("2A001<EMET>=1234"));
            assertTrue(r.recoit("0000051L001").endsWith("0000051L001"), "version inconnue : refus");
        }
    }

    @Test
    void rsi() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoRsi::new)) {
            r.envoyer(octets("EVENT 7 1234 20261225103000000 EVENT,1,1,15\u0003"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113000015", champ(m, ProtoAlarm.Fields.codInf), "alarme RSI 1 : intrusion 130, zone 15");
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime(), m.getData().getChamp(ProtoAlarm.Fields.datFrt));
            assertEquals("ACK\u0003", new String(r.reponse(4)));

            r.envoyer(octets("TEST\u0003"));
            assertEquals("ACK\u0003", new String(r.reponse(4)), "scrutation");
            r.envoyer(octets("AB\u0003"));
            assertEquals(0, r.reponse(4).length, "trop courte : pas d'acquit");
            assertNull(r.alarmes.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /** STX + données + ETX + CRC-16 (FFFFh, A001h) en 4 car. hexa + CR. */
    public static byte[] telvaliaD(char debut, String data) {
        byte[] d = octets(data);
        long crc = new com.telvalia.lib.util.LCrc16(0xFFFF, 0xA001).getValue(d);
        return octets(debut + data + "\u0003" + String.format("%04X", crc) + "\r");
    }

    @Test
    void telvaliaD() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoTelvaliaD::new)) {
            String data = "R\tnot:1234\tcod:113001015\tfmt:3\tdtf:261225103000\tlig:2";
            r.envoyer(telvaliaD('\u0002', data));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime(), m.getData().getChamp(ProtoAlarm.Fields.datFrt));
            byte[] ack = telvaliaD('\u0002', "a" + data);
            assertArrayEquals(ack, r.reponse(ack.length), "acquit : la trame reprise");

            r.envoyer(telvaliaD('\u0002', "R\tnot:1234\tcod:E130\tfmt:77"));
            MessageMax sansFormat = r.alarme();
            assertEquals("E130", champ(sansFormat, ProtoAlarm.Fields.codInf), "format inconnu : reçue quand même");
            assertNull(sansFormat.getData().getChamp(ProtoAlarm.Fields.format));
            assertTrue(r.recoit("\r").startsWith("\u0002a"));

            r.envoyer(telvaliaD('\u0002', "SP"));
            assertTrue(r.recoit("\r").startsWith("\u0002aSP\tdat:"), "scrutation");
            byte[] corrompue = telvaliaD('\u0002', data);
            corrompue[corrompue.length - 2] ^= 1;
            r.envoyer(corrompue);
            assertTrue(r.recoit("\r").startsWith("\u0002n"), "CRC faux : refus");
            assertNull(r.alarmes.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /** DLE + en-tête (séquence, ligne, date) + champs balisés + DC1 DC2. */
    static byte[] t2i(String champs) {
        return octets("\u0010" + "00000" + "0001" + "0000000" + "02" + "0000" + "25/12/2026 10:30:00" + champs + "\u0011\u0012");
    }

    @Test
    void t2i() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoT2i::new)) {
            r.envoyer(t2i("<ID>t1234qs130ra015bz01w"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(2, m.getData().getChamp(ProtoAlarm.Fields.ligne));
            assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime(), m.getData().getChamp(ProtoAlarm.Fields.datFrt));
            assertTrue(r.recoit("OK").endsWith("OK"));

            r.envoyer(t2i("<CE>t99999999qa91b"));
            assertTrue(r.recoit("OK").endsWith("OK"), "scrutation du frontal");
            r.envoyer(octets("\u0010court\u0011\u0012"));
            assertTrue(r.recoit("NOK").endsWith("NOK"), "trop courte : refus");
            assertNull(r.alarmes.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /** N° trans (8) + réseau + type + longueur + données. */
    static byte[] f1com(char type, String data) {
        return octets("00001234I" + type + (char) data.length() + data);
    }

    @Test
    void f1com() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoF1Com::new)) {
            r.envoyer(f1com('\u0010', "000000000" + "1" + "000130" + " " + "#PROT=CONTACT-ID#PARTITION=01#ZONE=015"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertTrue(r.recoit("00001234I\u0011\u00011").endsWith("00001234I\u0011\u00011"), "acquit");

            String scrutation = r.recoit("00000000 \u0012\t");
            assertTrue(scrutation.endsWith("00000000 \u0012\t"), "le récepteur scrute le transmetteur : " + scrutation);
            r.envoyer(f1com('\u0013', "1"));
            r.envoyer(f1com('\u0010', "0000"));
            assertTrue(r.recoit("00001234I\u0011\u00010").endsWith("\u00010"), "trop courte : refus");
            assertNull(r.alarmes.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    static void ecrire(byte[] t, int off, String s) {
        System.arraycopy(octets(s), 0, t, off, s.length());
    }

    /** Trame Securix-AMS de 566 octets : type, id d'info, date d'appel, protocole, compte, champs Contact-ID. */
    static byte[] securix(int type, int proto) {
        byte[] t = new byte[566];
        t[0] = (byte) type;
        ecrire(t, 2, "ID42");
        byte[] date = {(byte) 0xEA, 0x07, 12, 0, 25, 0, 10, 0, 30, 0, 0, 0};
        System.arraycopy(date, 0, t, 0x06, 12);
        t[0x16] = (byte) proto;
        ecrire(t, 0x45, "1234");
        ecrire(t, 0x50, "0015");
        ecrire(t, 0x55, "101");
        ecrire(t, 0x5b, "130");
        return t;
    }

    @Test
    void securixAms() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoSecurixAms::new)) {
            r.envoyer(securix(1, 3));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime().getTime() / 1000,
                    ((java.util.Date) m.getData().getChamp(ProtoAlarm.Fields.datFrt)).getTime() / 1000, "à la seconde");
            byte[] ack = new byte[18];
            ecrire(ack, 0, "ID42");
            ack[4] = 1;
            assertArrayEquals(ack, r.reponse(18));

            r.envoyer(securix(3, 0));
            assertArrayEquals(ack, r.reponse(18), "message système acquitté");
            r.envoyer(securix(1, 0x7F));
            assertArrayEquals(ack, r.reponse(18), "protocole inconnu : acquitté sans alarme");
            assertNull(r.alarmes.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /** LF + CRC-16 (0, A001h) et longueur du corps en hexa + corps + CR. */
    static byte[] bosch(String corps) {
        byte[] c = octets(corps);
        long crc = new com.telvalia.lib.util.LCrc16(0, 0xA001).getValue(c);
        return octets(String.format("\n%04X%02X%s\r", crc, corps.length(), corps));
    }

    @Test
    void bosch() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoBosch::new)) {
            r.envoyer(bosch("a0001R002[#1234|18113001015]"));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(2, m.getData().getChamp(ProtoAlarm.Fields.ligne));
            byte[] ack = bosch("\t0001R002[]");
            assertArrayEquals(ack, r.reponse(ack.length), "acquit");

            r.envoyer(bosch("\t0002R002[]"));
            byte[] ackScrut = bosch("\t0002R002[]");
            assertArrayEquals(ackScrut, r.reponse(ackScrut.length), "scrutation");
            byte[] corrompue = bosch("a0003R002[#1234|18113001015]");
            corrompue[2] = corrompue[2] == '0' ? (byte) '1' : (byte) '0';
            r.envoyer(corrompue);
            assertEquals(0, r.reponse(10).length, "CRC faux : pas d'acquit");
            assertNull(r.alarmes.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /** Trame Telcom : modem, nombre d'octets avant le CRC, fonction, données, CRC (non contrôlé). */
    static byte[] telcom(int func, int... data) {
        byte[] t = new byte[data.length + 5];
        t[0] = 1;
        t[1] = (byte) (data.length + 3);
        t[2] = (byte) func;
        for (int i = 0; i < data.length; i++) t[3 + i] = (byte) data[i];
        return t;
    }

    /** Trames de 5 octets renvoyées par le récepteur jusqu'à celle de la fonction voulue. */
    static byte[] reponseTelcom(Recepteur r, int func) throws Exception {
        for (int i = 0; i < 20; i++) {
            byte[] t = r.reponse(5);
            if (t.length == 5 && t[2] == (byte) func) return t;
        }
        return null;
    }

    @Test
    void telcom() throws Exception {
        try (Recepteur r = Recepteur.tcp(ProtoTelcom::new)) {
            assertNotNull(reponseTelcom(r, 0x40), "le récepteur scrute la ligne");
            r.envoyer(telcom(0x40, 0x01));
            assertNotNull(reponseTelcom(r, 0x41), "info signalée : alarme demandée");

            r.envoyer(telcom(0x41, 0, 0, 0, 0, 1, 2, 3, 4, 2, 1, 1, 3, 0, 0, 1, 0, 1, 5));
            MessageMax m = r.alarme();
            assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
            assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
            assertEquals(Format.CONTACT_ID, m.getData().getChamp(ProtoAlarm.Fields.format));
            assertEquals(1, m.getData().getChamp(ProtoAlarm.Fields.ligne));
            assertNotNull(reponseTelcom(r, 0x06), "acquit");

            int[] sia = {0, 0, 0, 0, 1, 2, 3, 4, 3, 9, 'r', 'i', '0', '1', '/', 'B', 'A', '1', '5'};
            r.envoyer(telcom(0x41, sia));
            MessageMax ms = r.alarme();
            assertEquals("BA010015", champ(ms, ProtoAlarm.Fields.codInf), "trame SIA");
            assertEquals(Format.SIA_R, ms.getData().getChamp(ProtoAlarm.Fields.format));
            assertNotNull(reponseTelcom(r, 0x06));

            r.envoyer(telcom(0x41));
            assertNotNull(reponseTelcom(r, 0x0F), "trop courte : refus");
            assertNull(r.alarmes.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }
}
