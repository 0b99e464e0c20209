/*
 * Builds an HTTP-style GET request line for each event and classifies the text reply by its
 * status. getEnvoiTrame packs the event time and codInf into the evt parameter, and traiteRecep
 * looks only for the 200 OK or 400 status text.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LUty;

import java.util.Date;

public class PelxSurtec extends ProtoElx {

    public PelxSurtec() {
        maxTraNot = 8;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected byte[] getEnvoiTrame() throws Exception {
        final Date dtm2000 = new Date(100, 2, 1);
        // The cast happens before the modulo, so only the last five decimal digits remain: 1234567
        // gives 34567, which %05d prints in full.
        int icod = (int) LUty.convExactNumber(codInf) % 100000;
        final Date dt = new Date();
        long sec = (dt.getTime() - dtm2000.getTime()) / 1000;
        // getTimezoneOffset is in minutes and is positive west of UTC, so this shifts the count to
        // local-clock seconds. %08X then prints it as eight hex digits, for example 255 as
        // 000000FF.
        sec -= dt.getTimezoneOffset() * 60L;
        final String build = "GET srx/event.php?id=" + traNum
                + "&typ=px12&tel=0033100000000&iccid=123456789099999FFFFF"
                + String.format("&evt=%08X%05d", sec, icod)
                + "&iso=FR&gmt=%2B2&mccmnc=99999 HTTP/1.1\r\n\r\n";
        return build.getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        // The 200 test comes first, so a reply holding both texts counts as ACK.
        if (trmRec.contains(" 200 OK")) {
            return Ttr.ACK;
        }
        if (trmRec.contains(" 400 ")) {
            return Ttr.NAK;
        }

        return Ttr.UNKNOWN;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.SURTEC;
    }

}
