/*
 * Sends each event as a small XML message. Its id increases on each send, its fields are cut from
 * fixed positions in codInf, and traiteRecep then reads a one-element ack reply.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

public class PelxTil extends ProtoElx {

    private int seq;

    @Override
    protected byte[] getEnvoiTrame() {
        // codInf needs at least nine characters: 1-3 are the type, 4-5 the group, and 6-8 the user
        // or point number.
        String zone = isCidUser(codInf) ? "user" : "point";
        // seq starts at zero, so the first message carries id 1.
        seq++;
        String build = "<message><id>" + seq + "</id><trid>" + traNum + "</trid><protocol>23</protocol>"
                + "<event><" + zone + ">" + codInf.substring(6, 9) + "</" + zone + ">"
                + "<qual>1</qual><type>" + codInf.substring(1, 4) + "</type>"
                + "<group>" + codInf.substring(4, 6) + "</group></event></message>";
        return build.getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        // A reply must start with < and end with />; ack value 1 or 0 then decides between ACK and
        // NAK.
        if (!trmRec.startsWith("<")) {
            return Ttr.BAD_FORMAT;
        }
        if (!trmRec.endsWith("/>")) {
            return Ttr.BAD_FORMAT;
        }

        if (trmRec.startsWith("<ack value=\"1\"")) {
            return Ttr.ACK;
        }
        if (trmRec.startsWith("<ack value=\"0\"")) {
            return Ttr.NAK;
        }

        return Ttr.UNKNOWN;
    }

}
