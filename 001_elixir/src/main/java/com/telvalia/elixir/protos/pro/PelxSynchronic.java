/*
 * Sends a framed text event with rolling sequence numbers and expects a reply that echoes the
 * sequence and supplies a second number for a follow-up frame. With MultiTrame.ACK, multiIdx 0
 * builds the event frame, multiIdx 1 sends the received seqFront back in a closing frame, and any
 * later index ends the exchange by returning null. traiteRecep checks the framing, matches the
 * echoed seq and stores seqFront, so it must run between the two sends.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LUty;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PelxSynchronic extends ProtoElx {

    /**
     * Event counter that runs from 1 to 9999 and then wraps to 1; the reply must echo it after
     * EHS.
     */
    private int seq;
    /**
     * Second counter, sent after ai, that runs from 1 to 4999 and then wraps to 1.
     */
    private int seqSia;
    /**
     * Number read from the E@S field of the last reply and returned in the closing frame.
     */
    private int seqFront;
    private final SimpleDateFormat fmtDate = new SimpleDateFormat("'da'MM-dd-yy/'ti'HH:mm:ss");

    public PelxSynchronic() {
        maxTraNot = 8;
        multiTrame = MultiTrame.ACK;
        forceText = true;
        seq = 0;
        seqSia = 0;
        seqFront = 0;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        if (multiIdx > 1) {
            return null;
        }

        byte[] datas = new byte[999];
        int idxDat = 0;
        // Header bytes STX, 0x80, 0xC0; traiteRecep searches replies for this same three-byte
        // header.
        datas[idxDat++] = 2;
        datas[idxDat++] = (byte) 0x80;
        datas[idxDat++] = (byte) 0xC0;

        if (multiIdx == 0) {
            seq++;
            if (seq > 9999) {
                seq = 1;
            }
            seqSia++;
            if (seqSia > 4999) {
                seqSia = 1;
            }
            String datim = fmtDate.format(new Date());
            idxDat += writeString(datas, idxDat, "0@S%04d", seq);
            // codInf must hold at least eight characters. Characters 0-1 and 4-7 are sent, and
            // characters 2-3 are skipped.
            idxDat += writeString(datas, idxDat, "N%s/id%s/ai%04d/%s%s", datim, traNum, seqSia, codInf.substring(0, 2), codInf.substring(4, 8));
        } else {
            idxDat += writeString(datas, idxDat, "0HS%04d", seqFront);
            setCloseSend();
        }

        // Trailer bytes ETX, 0xFF, 0xFF, CR, which are the same four bytes findEnd looks for.
        datas[idxDat++] = 3;
        datas[idxDat++] = (byte) 0xFF;
        datas[idxDat++] = (byte) 0xFF;
        datas[idxDat++] = 13;

        byte[] trame = new byte[999];
        int idxTrm = 0;
        idxTrm += writeDatas(trame, idxTrm, datas, idxDat);
        return Arrays.copyOfRange(trame, 0, idxTrm);
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        int idx = 0;
        while (idx < dataRec.length - 2 && (dataRec[idx] != 2 // not (STX,0x80,0xC0)
                || dataRec[idx + 1] != (byte) 0x80
                || dataRec[idx + 2] != (byte) 0xC0)) {
            idx++;
        }
        if (idx >= dataRec.length - 2) {
            return Ttr.BAD_FORMAT;
        }
        // findEnd returns the index of the trailer or -1, so a header with no trailer after it is
        // rejected.
        int idxEnd = findEnd(idx + 3);
        if (idxEnd <= 0) {
            return Ttr.BAD_FORMAT;
        }
        idxEnd = findEnd(idxEnd);
        if (idxEnd <= 0) {
            return Ttr.BAD_FORMAT;
        }

        int idxSeq = trmRec.indexOf("EHS", idx);
        if (idxSeq < 0) {
            return Ttr.BAD_FORMAT;
        }
        idxSeq += 3;
        // Four characters must follow EHS or substring throws. A value that cannot be parsed
        // becomes -1 and never equals seq.
        String recSeq = trmRec.substring(idxSeq, idxSeq + 4);
        if (LUty.convExactNumber(recSeq, -1) != seq) {
            return Ttr.BAD_SEQ;
        }

        int idxFrt = trmRec.indexOf("E@S", idx);
        if (idxFrt < 0) {
            return Ttr.BAD_FORMAT;
        }
        idxFrt += 3;
        String recFrt = trmRec.substring(idxFrt, idxFrt + 4);
        // This is stored even if a later check fails; -1 from non-digits, or 0, fails the test
        // below.
        seqFront = (int) LUty.convExactNumber(recFrt, -1);
        if (seqFront < 1) {
            return Ttr.BAD_FORMAT;
        }

        if (!trmRec.contains("/GR")) {
            return Ttr.BAD_FORMAT;
        }

        return Ttr.ACK;
    }

    private int findEnd(int start) {
        // The loop stops three bytes short of the end so that i + 3 stays in range.
        for (int i = start; i < dataRec.length - 3; i++) {
            if (dataRec[i] == 3
                    && dataRec[i + 1] == (byte) 0xFF
                    && dataRec[i + 2] == (byte) 0xFF
                    && dataRec[i + 3] == (byte) 0x0D) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.SIA;
    }

}
