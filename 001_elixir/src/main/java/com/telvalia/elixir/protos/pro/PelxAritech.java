package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

/**
 * Aritech : ligne Contact ID "CCCC 18 QEEE GG ZZZ" terminée par CR (compte sur 4 chiffres,
 * qualifiant et événement, groupe, zone). Réponse : ACK ou NAK sur un octet.
 */
public class PelxAritech extends ProtoElx {

    public PelxAritech() {
        maxTraNot = 4;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        // codInf needs at least 9 characters or substring throws. For example, 113001015 gives
        // "1130 01 015".
        String build = traNot + " 18 " + codInf.substring(0, 4) + " " + codInf.substring(4, 6) + " "
                + codInf.substring(6, 9) + "\r";
        return build.getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        return traiteAckNak();
    }
}
