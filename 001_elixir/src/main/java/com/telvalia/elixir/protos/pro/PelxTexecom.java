/*
 * Sends one event as an ASCII line: '2', then traNot, 18, codInf and the check character from
 * contactIDcheck, ended by CR LF. It accepts a three-byte reply that ends in CR LF and whose first
 * byte is 6.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

import java.util.Arrays;

public class PelxTexecom extends ProtoElx {

    public PelxTexecom() {
        maxTraNot = 6;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        String cid = traNot + "18" + codInf;
        cid += contactIDcheck(cid);
        byte[] datas = new byte[99];
        int idxDat = 0;
        datas[idxDat++] = (byte) '2';
        idxDat += writeString(datas, idxDat, cid);
        datas[idxDat++] = 13;
        datas[idxDat++] = '\n';
        return Arrays.copyOfRange(datas, 0, idxDat);
    }

    @Override
    protected Ttr traiteRecep() {
        // Length is tested first, so a longer reply counts as BAD_LENGTH even if it starts with 6.
        if (dataRec.length != 3) {
            return Ttr.BAD_LENGTH;
        } else if (!trmRec.endsWith("\r\n")) {
            return Ttr.BAD_FORMAT;
        } else if (dataRec[0] == 6) {
            return Ttr.ACK;
        } else {
            return Ttr.INV_FIELD;
        }
    }

}
