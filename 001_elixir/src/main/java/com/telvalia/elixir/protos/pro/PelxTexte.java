/*
 * Sends one text line, [ELIXIR] plus an optional completion in brackets, encoded as ISO-8859-1,
 * and closes the send side at once; traiteRecep returns UNKNOWN for any reply.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;

import java.nio.charset.StandardCharsets;

public class PelxTexte extends ProtoElx {

    @Override
    protected byte[] getEnvoiTrame() throws Exception {
        setCloseSend();
        return getTexte(txtComp).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        return Ttr.UNKNOWN;
    }

    /**
     * An empty compl gives only [ELIXIR], abc gives [ELIXIR] - (abc), and a null compl throws.
     */
    public static String getTexte(String compl) {
        String text = "[ELIXIR]";
        if (!compl.isEmpty()) {
            text += " - (" + compl + ")";
        }
        return text;
    }

    @Override
    public boolean isGenInfo() {
        return false;
    }

}
