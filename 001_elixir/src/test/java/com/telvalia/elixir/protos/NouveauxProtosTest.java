package com.telvalia.elixir.protos;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.util.LCrc16;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Trame construite pour un n° de transmetteur et un code, puis classement des réponses, pour les
 * émetteurs ajoutés.
 */
class NouveauxProtosTest {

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

    static void ackNakLongueur(ProtoElx pe) throws Exception {
        assertEquals(Ttr.ACK, reponse(pe, (byte) 6));
        assertEquals(Ttr.NAK, reponse(pe, (byte) 0x15));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, (byte) 6, (byte) 6));
    }

    @Test
    void adetec() throws Exception {
        ProtoElx pe = proto(Protos.ADETEC, "1234", "169999999");
        byte[] trame = pe.getEnvoiTrame();
        assertEquals("\u000200001234,1234181699999991\u0003", txt(Arrays.copyOf(trame, trame.length - 1)));
        byte lrc = 0;
        for (int i = 1; i < trame.length - 1; i++) lrc ^= trame[i];
        assertEquals(lrc, trame[trame.length - 1]);
        ackNakLongueur(pe);
    }

    @Test
    void aritech() throws Exception {
        ProtoElx pe = proto(Protos.ARITECH, "001234", "169999998");
        assertEquals("1234 18 1699 99 998\r", txt(pe.getEnvoiTrame()));
        ackNakLongueur(pe);
    }

    @Test
    void belledonne() throws Exception {
        ProtoElx pe = proto(Protos.BELLEDONNE, "1234", "987");
        assertEquals(FmtElx.BDON, pe.getFormat());
        assertEquals("001234 1987\r", txt(pe.getEnvoiTrame()));
        ackNakLongueur(pe);
    }

    @Test
    void birdyBox() throws Exception {
        ProtoElx pe = proto(Protos.BIRDY_BOX, "1234", "169999999");
        assertEquals("{\"id\":\"1234\",\"seq\":1,\"cid\":\"123418169999999\"}\n", txt(pe.getEnvoiTrame()));
        assertEquals(Ttr.ACK, reponse(pe, "{\"seq\":1,\"ack\":1}\n"));
        assertEquals(Ttr.NAK, reponse(pe, "{\"seq\":1,\"ack\":0}"));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, "{\"seq\":2,\"ack\":1}"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "ack"));
    }

    @Test
    void doro() throws Exception {
        ProtoElx pe = proto(Protos.DORO, "1234", "169999999");
        assertEquals("<mrq><ver>01.00</ver><mid>1</mid><cid>1234</cid><stc>169999999</stc></mrq>", txt(pe.getEnvoiTrame()));
        assertEquals(Ttr.ACK, reponse(pe, "<mrs><mid>1</mid><rsc>0</rsc></mrs>"));
        assertEquals(Ttr.NAK, reponse(pe, "<mrs><mid>1</mid><rsc>3</rsc></mrs>"));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, "<mrs><mid>2</mid><rsc>0</rsc></mrs>"));
        assertEquals(Ttr.INV_FIELD, reponse(pe, "<mrs><mid>1</mid></mrs>"));
        assertEquals(Ttr.BAD_FORMAT, reponse(pe, "<ack/>"));
    }

    @Test
    void flexC() throws Exception {
        ProtoElx pe = proto(Protos.FlexC, "1234", "169999999");
        byte[] trame = pe.getEnvoiTrame();
        String data = "00001234|1234181699999991";
        assertEquals("FC", txt(Arrays.copyOf(trame, 2)));
        assertEquals(data.length(), ProtoElx.readInt(trame, 2, 2, false));
        assertEquals(1, ProtoElx.readInt(trame, 4, 2, false));
        assertEquals(data, txt(Arrays.copyOfRange(trame, 6, 6 + data.length())));
        assertEquals(new LCrc16(0, 0xA001).getValue(trame, 0, trame.length - 2), ProtoElx.readInt(trame, trame.length - 2, 2, false));
        assertEquals(Ttr.ACK, reponse(pe, (byte) 'F', (byte) 'C', (byte) 0, (byte) 1, (byte) 0));
        assertEquals(Ttr.NAK, reponse(pe, (byte) 'F', (byte) 'C', (byte) 0, (byte) 1, (byte) 1));
        assertEquals(Ttr.BAD_SEQ, reponse(pe, (byte) 'F', (byte) 'C', (byte) 0, (byte) 2, (byte) 0));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, (byte) 'F', (byte) 'C', (byte) 0, (byte) 1));
    }

    @Test
    void hwGalaxy() throws Exception {
        ProtoElx pe = proto(Protos.HW_GALAXY, "1234", "ZZ999999");
        assertEquals(FmtElx.SIA, pe.getFormat());
        byte[] compte = pe.getEnvoiTrame();
        assertEquals("\u0046#001234", txt(Arrays.copyOf(compte, compte.length - 1)));
        byte par = (byte) 0xFF;
        for (int i = 0; i < compte.length - 1; i++) par ^= compte[i];
        assertEquals(par, compte[compte.length - 1]);
        pe.multiIdx = 1;
        assertEquals("\u0048NZZ999999", txt(Arrays.copyOf(pe.getEnvoiTrame(), 10)));
        pe.multiIdx = 2;
        assertEquals("\u0040@", txt(Arrays.copyOf(pe.getEnvoiTrame(), 2)));
        assertTrue(pe.closeSend, "le bloc de fin ferme la liaison");
        pe.multiIdx = 3;
        assertNull(pe.getEnvoiTrame());

        assertEquals(Ttr.ACK, reponse(pe, (byte) 0x40, (byte) '8', (byte) (0xFF ^ 0x40 ^ '8')));
        assertEquals(Ttr.NAK, reponse(pe, (byte) 0x40, (byte) '9', (byte) (0xFF ^ 0x40 ^ '9')));
        assertEquals(Ttr.BAD_CRC, reponse(pe, (byte) 0x40, (byte) '8', (byte) 0));
        assertEquals(Ttr.BAD_LENGTH, reponse(pe, (byte) 0x41, (byte) '8', (byte) 0));
    }
}
