/*
 * Sends each alarm as one JSON line with the transmitter number, a sequence number and the Contact
 * ID, then sorts the JSON reply by its braces, the echoed sequence and the ack value; seq is
 * shared, so every reply is checked against the last frame sent.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

/**
 * BirdyBox : une ligne JSON {"id":"n° trans","seq":n,"cid":"code Contact ID"} terminée par LF.
 * Réponse : {"seq":n,"ack":1} (acquit) ou {"seq":n,"ack":0} (refus).
 */
public class PelxBirdyBox extends ProtoElx {

    private int seq;

    public PelxBirdyBox() {
        maxTraNot = 8;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        // The pre-increment makes the first frame carry seq 1, and traiteRecep expects that same
        // value.
        return String.format("{\"id\":\"%s\",\"seq\":%d,\"cid\":\"%s\"}\n", traNum, ++seq, contactID(false)).getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        String rep = trmRec.trim();
        if (!rep.startsWith("{") || !rep.endsWith("}")) {
            return Ttr.BAD_FORMAT;
        }
        // The trailing comma stops a partial match: with seq 1, a reply holding "seq":12, is
        // refused.
        if (!rep.contains("\"seq\":" + seq + ",")) {
            return Ttr.BAD_SEQ;
        }
        if (rep.contains("\"ack\":1")) {
            return Ttr.ACK;
        }
        if (rep.contains("\"ack\":0")) {
            return Ttr.NAK;
        }
        return Ttr.UNKNOWN;
    }
}
