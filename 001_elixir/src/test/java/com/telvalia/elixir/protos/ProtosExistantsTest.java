package com.telvalia.elixir.protos;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.protos.pro.PelxSiemens;
import com.telvalia.elixir.protos.pro.PelxSiemensEdp;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.util.LCrc16;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Trame construite pour des champs donnés et classement des réponses, pour chaque émetteur du
 * premier jeu de protocoles.
 */
class ProtosExistantsTest {

    static ProtoElx proto(Protos p, String trans, String code) throws Exception {
        ElxFrontal frt = new ElxFrontal("test");
        frt.setAdresse("127.0.0.1");
        frt.setPort(3001);
        frt.setProto(p);
        frt.setTrans(trans);
        frt.setCode(code);
        frt.setTexte("");
        frt.setCle(new byte[0]);
        ProtoElx pe = p.getProtoClass().getDeclaredConstructor().newInstance();
        pe.memoDatas(frt);
        return pe;
    }

    static Ttr reponse(ProtoElx pe, String rep) throws Exception {
        return reponse(pe, rep.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Réponse classée comme la boucle de lecture de ProtoElx le fait, décodage remis à zéro. */
    static Ttr reponse(ProtoElx pe, byte... rep) throws Exception {
        pe.decod.ttr = Ttr.NONE;
        pe.decod.lib = "";
        pe.traiteRecep(rep);
        return pe.decod.ttr;
    }

    static String txt(byte[] datas) {
        return new String(datas, StandardCharsets.ISO_8859_1);
    }

    static byte[] octets(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static Object prive(Object o, String nom, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(nom) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(nom);
    }

    static byte[] trameSia(String corps) {
        byte[] data = octets(corps);
        int crc = (int) new LCrc16(0, 0xA001).getValue(data, 0, data.length);
        return octets(String.format("\n%04X%04X%s\r", crc, data.length, corps));
    }

    @Test
    void sia() throws Exception {
        ProtoElx pe = proto(Protos.SIA_DC09, "1234", "169999999");
        assertArrayEquals(trameSia("\"ADM-CID\"0001R0L0#1234[#1234|1699 99 999][IElixir]"), pe.getEnvoiTrame());
        assertEquals(Ttr.ACK, reponse(pe, trameSia("\"ACK\"0001R0L0#1234[]")));
        assertEquals(Ttr.NAK, reponse(pe, trameSia("\"NAK\"0001R0L0#1234[]")));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, trameSia("\"ACK\"0002R0L0#1234[]")));
        byte[] mauvaisCrc = trameSia("\"ACK\"0001R0L0#1234[]");
        mauvaisCrc[1] = mauvaisCrc[1] == '0' ? (byte) '1' : (byte) '0';
        assertEquals(Ttr.BAD_CRC, reponse(pe, mauvaisCrc));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, "\n0000"));
    }

    @Test
    void siemens() throws Exception {
        ProtoElx pe = proto(Protos.SIEMENS, "1234", "169999999");
        byte[] trame = pe.getEnvoiTrame();
        int idxLrc = trame.length - 3;
        assertEquals(2, trame[0]);
        assertEquals(3, trame[trame.length - 1]);
        prive(pe, "cryptageSubst", trame, idxLrc);
        prive(pe, "decryptXor", trame, idxLrc);
        String clair = txt(trame);
        assertEquals("M01", clair.substring(5, 8));
        assertTrue(clair.substring(0, idxLrc).endsWith("000012341699 99999 " + clair.charAt(idxLrc - 1)), clair);

        byte[] rep = octets("\u0002abcdB01" + "x".repeat(16) + "xx\u0003");
        prive(pe, "cryptageXor", rep, 24);
        prive(pe, "cryptageSubst", rep, 24);
        byte xor = (byte) prive(pe, "calculXor", rep, 24);
        rep[24] = (byte) ('0' + ((xor >> 4) & 0xF));
        rep[25] = (byte) ('0' + (xor & 0xF));
        assertEquals(Ttr.ACK, reponse(pe, rep.clone()));
        rep[25] ^= 1;
        assertEquals(Ttr.BAD_CRC, reponse(pe, rep));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, Arrays.copyOf(rep, 26)));
    }

    /** Réponse EDP : en-tête, acquit de données (2.1), CRC, chiffrée si une clé est donnée. */
    static byte[] reponseEdp(PelxSiemensEdp pe, int seq, byte[] cle) throws Exception {
        byte[] rep = new byte[2 + 15 + (cle.length > 0 ? 16 : 6)];
        int i = 2;
        rep[i++] = 'E';
        rep[i++] = 2;
        rep[i++] = (byte) (0x08 | (cle.length > 0 ? 1 : 0));
        i += ProtoElx.writeInt(rep, i, 4, true, seq);
        i += ProtoElx.writeInt(rep, i, 4, true, 7);
        i += ProtoElx.writeInt(rep, i, 4, true, 1234);
        rep[i] = 2;
        rep[i + 1] = 1;
        int crc = (int) prive(pe, "calculCrc", rep, 2, 21, i + 2);
        ProtoElx.writeInt(rep, i + 2, 2, true, crc);
        if (cle.length > 0) {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cle, "AES"));
            c.doFinal(rep, i, 16, rep, i);
        }
        ProtoElx.writeInt(rep, 0, 2, true, rep.length - 2);
        return rep;
    }

    static ProtoElx edp(byte[] cle) throws Exception {
        ElxFrontal frt = new ElxFrontal("edp");
        frt.setAdresse("127.0.0.1");
        frt.setProto(Protos.SIEMENS_EDP);
        frt.setTrans("1234");
        frt.setCode("ZZ999999");
        frt.setTexte("");
        frt.setCle(cle);
        frt.setNumFrt(7);
        frt.setTcp(true);
        ProtoElx pe = new PelxSiemensEdp();
        pe.memoDatas(frt);
        return pe;
    }

    @Test
    void siemensEdpDeuxTramesEnClairPuisChiffrees() throws Exception {
        ProtoElx pe = edp(new byte[0]);
        byte[] connexion = pe.getEnvoiTrame();
        assertEquals(connexion.length - 2, ProtoElx.readInt(connexion, 0, 2, true), "longueur TCP");
        assertEquals("E", txt(Arrays.copyOfRange(connexion, 2, 3)));
        assertEquals(0, connexion[4], "sans clé : non chiffré");
        assertEquals(1234, ProtoElx.readInt(connexion, 9, 4, true));
        assertEquals(7, ProtoElx.readInt(connexion, 13, 4, true));
        int seq = (int) ProtoElx.readInt(connexion, 5, 4, true);
        assertEquals(Ttr.ACK, reponse(pe, reponseEdp((PelxSiemensEdp) pe, seq, new byte[0])));
        assertEquals("Data ACK", pe.decod.lib);
        assertEquals(Ttr.BAD_SEQ, reponse(pe, reponseEdp((PelxSiemensEdp) pe, seq + 1, new byte[0])));
        pe.multiIdx = 1;
        assertTrue(txt(pe.getEnvoiTrame()).contains("E2[#1234|"), "trame d'alarme");
        assertTrue(txt(pe.getEnvoiTrame()).contains("|ZZ|9999|Elixir||0]"));
        pe.multiIdx = 2;
        assertNull(pe.getEnvoiTrame(), "fin de l'échange");

        byte[] cle = new byte[16];
        for (int i = 0; i < 16; i++) cle[i] = (byte) i;
        ProtoElx chiffre = edp(cle);
        chiffre.multiIdx = 1;
        byte[] trame = chiffre.getEnvoiTrame();
        assertEquals(1, trame[4], "drapeau de chiffrement");
        assertFalse(txt(trame).contains("E2[#1234"), "alarme chiffrée");
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cle, "AES"));
        byte[] clair = c.doFinal(trame, 17, trame.length - 17);
        assertTrue(txt(clair).contains("E2[#1234|"));
        seq = (int) ProtoElx.readInt(trame, 5, 4, true);
        assertEquals(Ttr.ACK, reponse(chiffre, reponseEdp((PelxSiemensEdp) chiffre, seq, cle)));
    }

    @Test
    void smb() throws Exception {
        ProtoElx pe = proto(Protos.SMB, "1234", "999");
        byte[] trame = pe.getEnvoiTrame();
        assertEquals('(', trame[0]);
        assertEquals(')', trame[trame.length - 1]);
        String t = txt(trame);
        assertTrue(t.contains("001234") && t.contains("EV"), t);

        byte[] rep = new byte[30];
        rep[0] = '(';
        rep[1] = 'B';
        rep[2] = 1;
        ProtoElx.writeInt(rep, 3, 2, true, 25);
        ProtoElx.writeString(rep, 5, "001234" + "-".repeat(14) + "AK");
        ProtoElx.writeInt(rep, 27, 2, true, LCrc16.getCrc(0xFFFF, 0xA001, rep, 2, 25));
        rep[29] = ')';
        StringBuilder echappe = new StringBuilder("(");
        for (int i = 1; i < 29; i++) {
            char ch = (char) (rep[i] & 0xFF);
            echappe.append(ch == '(' ? "![" : ch == '!' ? "!|" : ch == ')' ? "!]" : String.valueOf(ch));
        }
        byte[] ack = octets(echappe.append(')').toString());
        assertEquals(Ttr.ACK, reponse(pe, ack.clone()));
        ack[6] ^= 1;
        assertEquals(Ttr.BAD_CRC, reponse(pe, ack));
    }

    @Test
    void solem() throws Exception {
        ProtoElx pe = proto(Protos.SOLEM, "1234", "169999999");
        byte[] trame = pe.getEnvoiTrame();
        byte[] attendu = {1, 2, 1, 0x12, 0x34, 0x18, 0x16, (byte) 0x99, (byte) 0x99, (byte) 0x99, (byte) 0x91, 0};
        int cs = 0;
        for (int i = 1; i < 11; i++) cs += attendu[i] & 0xFF;
        attendu[11] = (byte) -cs;
        assertArrayEquals(attendu, trame);
        assertEquals(Ttr.ACK, reponse(pe, octets("F0")));
        assertEquals("pas d'audio", pe.decod.lib);
        assertEquals(Ttr.NAK, reponse(pe, octets("%0")));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, octets("F")));
    }

    @Test
    void surtec() throws Exception {
        ProtoElx pe = proto(Protos.SURTEC, "1234", "39912");
        String t = txt(pe.getEnvoiTrame());
        assertTrue(t.startsWith("GET srx/event.php?id=1234&typ=px12&"), t);
        assertTrue(t.matches("(?s).*&evt=[0-9A-F]{8}39912&.* HTTP/1.1\r\n\r\n"), t);
        assertEquals(Ttr.ACK, reponse(pe, "HTTP/1.1 200 OK\r\n\r\n"));
        assertEquals(Ttr.NAK, reponse(pe, "HTTP/1.1 400 Bad Request\r\n\r\n"));
        assertEquals(Ttr.UNKNOWN, reponse(pe, "HTTP/1.1 500 Erreur\r\n\r\n"));
    }

    @Test
    void synchronicDeuxTrames() throws Exception {
        ProtoElx pe = proto(Protos.SYNCHRONIC, "1234", "ZZ999999");
        String t = txt(pe.getEnvoiTrame());
        assertTrue(t.startsWith("\u0002\u0080\u00C00@S0001N") && t.endsWith("/id1234/ai0001/ZZ9999\u0003\u00FF\u00FF\r"), t);
        String fin = "\u0003\u00FF\u00FF\r";
        assertEquals(Ttr.ACK, reponse(pe, "\u0002\u0080\u00C0EHS0001E@S0042/GR" + fin));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, "\u0002\u0080\u00C0EHS0002E@S0042/GR" + fin));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "\u0002\u0080\u00C0EHS0001E@S0042" + fin));
        assertEquals(Ttr.ACK, reponse(pe, "\u0002\u0080\u00C0EHS0001E@S0042/GR" + fin));
        pe.multiIdx = 1;
        assertEquals("\u0002\u0080\u00C00HS0042" + fin, txt(pe.getEnvoiTrame()), "acquit du n° de frontal reçu");
        assertTrue(pe.closeSend);
        pe.multiIdx = 2;
        assertNull(pe.getEnvoiTrame());
    }

    @Test
    void texecom() throws Exception {
        ProtoElx pe = proto(Protos.TEXECOM, "1234", "169999999");
        assertEquals("200123418169999999B\r\n", txt(pe.getEnvoiTrame()));
        assertEquals(Ttr.ACK, reponse(pe, "\u0006\r\n"));
        assertEquals(Ttr.INV_FIELD, reponse(pe, "\u0015\r\n"));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, "\u0006\r"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "\u0006\r\r"));
    }

    @Test
    void texte() throws Exception {
        ElxFrontal frt = new ElxFrontal("t");
        frt.setProto(Protos.TEXTE);
        frt.setTrans("9999");
        frt.setCode("1");
        frt.setTexte("bonjour");
        frt.setCle(new byte[0]);
        ProtoElx pe = Protos.TEXTE.getProtoClass().getDeclaredConstructor().newInstance();
        pe.memoDatas(frt);
        assertFalse(pe.isGenInfo());
        assertEquals("[ELIXIR] - (bonjour)", txt(pe.getEnvoiTrame()));
        assertTrue(pe.closeSend, "fermé après l'envoi");
        assertEquals(Ttr.UNKNOWN, reponse(pe, "x"));
    }

    @Test
    void til() throws Exception {
        ProtoElx pe = proto(Protos.TIL, "1234", "113001015");
        assertEquals("<message><id>1</id><trid>1234</trid><protocol>23</protocol><event><point>015</point>"
                + "<qual>1</qual><type>130</type><group>01</group></event></message>", txt(pe.getEnvoiTrame()));
        assertEquals(Ttr.ACK, reponse(pe, "<ack value=\"1\"/>"));
        assertEquals(Ttr.NAK, reponse(pe, "<ack value=\"0\"/>"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "ack"));
    }

    @Test
    void twig() throws Exception {
        ProtoElx pe = proto(Protos.TWIG, "1234", "009");
        byte[] trame = pe.getEnvoiTrame();
        String t = txt(trame);
        assertTrue(t.startsWith("BENR,0000,+33600001234,12345678,#!INF_") && t.contains("_009_Libelle#,0001,"), t);
        int sum = 0;
        for (int i = 0; i < trame.length - 3; i++) sum += trame[i] & 0xFF;
        assertEquals(String.format("%03d", sum & 0xFF), t.substring(t.length() - 3));
        assertEquals(Ttr.ACK, reponse(pe, "BENR,0000,##,1000,158"));
        assertEquals(Ttr.NAK, reponse(pe, "BENR,0000,##,1001,159"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "BENR"));
    }

    /** Trame Viewcom de type 3, données chiffrées avec la clé de session. */
    static byte[] trameViewcom(byte[] cle, int[] idx, String commande) {
        byte[] data = octets(commande);
        for (int i = 0; i < data.length; i++) data[i] ^= cle[(idx[0]++) % 10];
        byte[] t = new byte[data.length + 7];
        t[0] = 2;
        t[1] = 3;
        ProtoElx.writeInt(t, 3, 2, true, data.length);
        System.arraycopy(data, 0, t, 5, data.length);
        byte check = 0;
        for (int i = 1; i < t.length - 2; i++) check ^= t[i];
        t[t.length - 2] = check;
        t[t.length - 1] = 3;
        return t;
    }

    @Test
    void viewcomInitPuisAlarmeDemandee() throws Exception {
        ProtoElx pe = proto(Protos.VIEWCOM, "1234", "113001015");
        byte[] init = pe.getEnvoiTrame();
        assertEquals(5, init[1], "trame d'initialisation");
        assertEquals(11, ProtoElx.readInt(init, 3, 2, true));
        byte crypt = init[5 + 5];
        byte[] cle = new byte[10];
        for (int i = 0, j = 5; i < 10; i++, j++) {
            if (i == 5) j++;
            cle[i] = (byte) (init[j] ^ crypt);
        }
        int[] idxRec = {0};
        assertEquals(Ttr.ACK, reponse(pe, trameViewcom(cle, idxRec, "")));
        assertEquals(Ttr.ACK, reponse(pe, trameViewcom(cle, idxRec, "#10*3B ")), "demande d'alarme");
        pe.multiIdx = 1;
        byte[] alarme = pe.getEnvoiTrame();
        byte[] data = Arrays.copyOfRange(alarme, 5, alarme.length - 2);
        for (int i = 0; i < data.length; i++) data[i] ^= cle[i % 10];
        assertEquals("#10*3B 1234 18 1130 01 015 " + txt(data).substring(27), txt(data));
        assertEquals(Ttr.WAIT, reponse(pe, trameViewcom(cle, idxRec, "#10*51 ")));
        assertEquals(Ttr.BAD_CRC, reponse(pe, octets("\u0002\u0003\u0000\u0000\u0000\u0009\u0003")));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, octets("\u0002\u0003")));
    }

    @Test
    void visonic() throws Exception {
        ProtoElx pe = proto(Protos.VISONIC, "1234", "113001015");
        String t = txt(pe.getEnvoiTrame());
        assertTrue(t.contains("<event id=\"1\"><protocol id=\"CID\"><account>1234</account><code>1130</code>"
                + "<group>1</group><zone>15</zone></protocol></event>"), t);
        String ack = "<?xml version=\"1.0\"?>\r\n<vis_nap xmlns=\"http://www.visonic.com/schemas/vis_nap\" version=\"1\">";
        assertEquals(Ttr.ACK, reponse(pe, ack + "<event_ack evt_ref=\"1\"/></vis_nap>"));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, ack + "<event_ack evt_ref=\"2\"/></vis_nap>"));
        assertEquals(Ttr.UNKNOWN, reponse(pe, ack + "</vis_nap>"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "<ack/>"));
    }
}
