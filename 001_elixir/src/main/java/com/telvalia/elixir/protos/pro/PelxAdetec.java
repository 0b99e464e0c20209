package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

import java.nio.charset.StandardCharsets;

/**
 * Adetec : STX, n° transmetteur (8 chiffres), ',', code Contact ID avec contrôle, ETX, puis LRC
 * (XOR des octets qui suivent STX, ETX compris). Réponse : ACK ou NAK sur un octet.
 */
public class PelxAdetec extends ProtoElx {

    public PelxAdetec() {
        maxTraNot = 8;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        byte[] corps = (traNot + "," + contactID(true)).getBytes(StandardCharsets.US_ASCII);
        // Three bytes more than the body: STX, ETX and the LRC.
        byte[] datas = new byte[corps.length + 3];
        int idxDat = 0;
        datas[idxDat++] = 2;
        idxDat += writeDatas(datas, idxDat, corps);
        datas[idxDat++] = 3;
        byte lrc = 0;
        // Starts at 1 to leave STX out and stops before idxDat, so ETX is in the LRC, which then
        // takes the last byte.
        for (int i = 1; i < idxDat; i++) {
            lrc ^= datas[i];
        }
        datas[idxDat] = lrc;
        return datas;
    }

    @Override
    protected Ttr traiteRecep() {
        return traiteAckNak();
    }
}
