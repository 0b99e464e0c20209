/*
 * Sends one comma-separated event line that carries traNot and codInf and ends in a three-digit
 * checksum. Only two exact reply strings are accepted, one for ACK and one for NAK, and anything
 * else is BAD_FORMAT.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

public class PelxTwig extends ProtoElx {

    public PelxTwig() {
        maxTraNot = 4;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        // The trailing nnn only reserves three bytes, which the checksum then overwrites.
        String build = "BENR,0000,+3360000" + traNot + ",12345678,#" + formatMPTP() + "#,0001,nnn";
        byte[] datas = build.getBytes();
        int sum = 0;
        for (int i = 0; i < datas.length - 3; i++) {
            sum += (datas[i] & 0xFF);
        }
        // The checksum is the sum of every byte before those three, cut to its low eight bits and
        // written in decimal: a sum of 1000 leaves 232.
        writeString(datas, datas.length - 3, String.format("%03d", sum & 0xFF));
        return datas;
    }

    private String formatMPTP() {
        return "!INF_" + "01/01_test_50%__1_-----------_------------_----------_--------_-------_------_"
                + codInf + "_Libelle";
    }

    @Override
    protected Ttr traiteRecep() {
        if (trmRec.equals("BENR,0000,##,1000,158")) {
            return Ttr.ACK;
        }
        if (trmRec.equals("BENR,0000,##,1001,159")) {
            return Ttr.NAK;
        }

        return Ttr.BAD_FORMAT;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.TWIG;
    }

}
