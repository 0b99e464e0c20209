package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

/**
 * Belledonne : n° transmetteur (6 chiffres), espace, code "Hxyz" (fonction 1 = alarme, puis la
 * zone xyz saisie), CR ; pas de contrôle dans la trame. Réponse : ACK ou NAK sur un octet.
 */
public class PelxBelledonne extends ProtoElx {

    public PelxBelledonne() {
        maxTraNot = 6;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        // There is no checksum. The frame is the number, a space, '1', codInf exactly as entered,
        // and then CR.
        return (traNot + " 1" + codInf + "\r").getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        return traiteAckNak();
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.BDON;
    }
}
