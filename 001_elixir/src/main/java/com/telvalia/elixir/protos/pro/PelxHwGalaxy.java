package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

/**
 * HW-Galaxy : blocs au format SIA, chacun : en-tête (40h = demande d'acquit, + longueur des
 * données), code fonction, données, parité (FFh XOR tous les octets du bloc). Trois blocs acquittés
 * un à un : '#' n° transmetteur, 'N' code SIA, puis '@' fin de données. Réponse : bloc de fonction
 * '8' (acquit) ou '9' (refus).
 */
public class PelxHwGalaxy extends ProtoElx {

    private static final byte FONC_ACK = '8';
    private static final byte FONC_NAK = '9';

    public PelxHwGalaxy() {
        maxTraNot = 6;
        // Blocks go one at a time, each acknowledged before the next, with multiIdx running from 0
        // to 2.
        multiTrame = MultiTrame.ACK;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        switch (multiIdx) {
            case 0: return bloc('#', traNot);
            case 1: return bloc('N', codInf);
            case 2:
                // The end block closes the exchange. Any later index returns null.
                setCloseSend();
                return bloc('@', "");
            default: return null;
        }
    }

    private static byte[] bloc(char fonction, String data) {
        byte[] datas = new byte[data.length() + 3];
        // The length shares the header byte with the 40h flag, and traiteRecep reads it back with
        // mask 3Fh. Data over 63 bytes would therefore not round-trip. A 6-digit traNot gives
        // header 46h.
        datas[0] = (byte) (0x40 | data.length());
        datas[1] = (byte) fonction;
        writeString(datas, 2, data);
        datas[datas.length - 1] = parite(datas, datas.length - 1);
        return datas;
    }

    private static byte parite(byte[] datas, int len) {
        // Starts from FFh. For the empty end block, 40h ^ '@' (40h) ^ FFh gives FFh.
        byte par = (byte) 0xFF;
        for (int i = 0; i < len; i++) {
            par ^= datas[i];
        }
        return par;
    }

    @Override
    protected Ttr traiteRecep() {
        // Length is checked before parity, so parite never reads past the array. Header, function
        // and parity make the 3 extra bytes.
        if (dataRec.length < 3 || dataRec.length != (dataRec[0] & 0x3F) + 3) {
            return Ttr.BAD_LENGTH;
        }
        if (parite(dataRec, dataRec.length - 1) != dataRec[dataRec.length - 1]) {
            return Ttr.BAD_CRC;
        }
        if (dataRec[1] == FONC_ACK) {
            return Ttr.ACK;
        }
        if (dataRec[1] == FONC_NAK) {
            return Ttr.NAK;
        }
        return Ttr.UNKNOWN;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.SIA;
    }
}
