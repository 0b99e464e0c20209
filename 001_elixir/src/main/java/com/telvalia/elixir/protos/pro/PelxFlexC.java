package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LCrc16;

import java.nio.charset.StandardCharsets;

/**
 * FlexC : trame binaire "FC", longueur des données (2 octets, gros-boutiste), n° de séquence
 * (2 octets), données ASCII "n° trans|code Contact ID", CRC-16 (poly A001h) des octets qui
 * précèdent. Réponse : "FC", séquence (2 octets), état (0 = acquit, 1 = refus).
 */
public class PelxFlexC extends ProtoElx {

    private final LCrc16 crc16 = new LCrc16(0, 0xA001);
    private int seq;

    public PelxFlexC() {
        maxTraNot = 8;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        byte[] data = (traNot + "|" + contactID(true)).getBytes(StandardCharsets.US_ASCII);
        // Wraps to fit the 2-byte field, so 65535 is followed by 0. The reply check compares
        // against this masked value.
        seq = (seq + 1) & 0xFFFF;
        // Eight bytes more than the data: "FC", the length, the sequence and the CRC, each 2
        // bytes.
        byte[] datas = new byte[data.length + 8];
        int idxDat = writeString(datas, 0, "FC");
        idxDat += writeInt(datas, idxDat, 2, false, data.length);
        idxDat += writeInt(datas, idxDat, 2, false, seq);
        idxDat += writeDatas(datas, idxDat, data);
        // The CRC covers "FC" through the end of the data and fills the last two bytes.
        writeInt(datas, idxDat, 2, false, crc16.getValue(datas, 0, idxDat));
        return datas;
    }

    @Override
    protected Ttr traiteRecep() {
        if (dataRec.length != 5) {
            return Ttr.BAD_LENGTH;
        }
        if (!trmRec.startsWith("FC")) {
            return Ttr.BAD_FORMAT;
        }
        // Compares against the sequence of the last frame sent.
        if (readInt(dataRec, 2, 2, false) != seq) {
            return Ttr.BAD_SEQ;
        }
        switch (dataRec[4]) {
            case 0: return Ttr.ACK;
            case 1: return Ttr.NAK;
            default: return Ttr.UNKNOWN;
        }
    }
}
