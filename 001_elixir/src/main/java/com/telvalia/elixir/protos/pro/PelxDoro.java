package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

/**
 * Doro (téléassistance) : requête XML &lt;mrq&gt; avec l'identifiant du message (mid), le n° de
 * transmetteur (cid) et le code Contact ID (stc). Réponse &lt;mrs&gt; avec le même mid et le code
 * résultat rsc : 0 = acquit, autre = refus.
 */
public class PelxDoro extends ProtoElx {

    private int mid;

    public PelxDoro() {
        maxTraNot = 8;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        // mid goes up with every frame, and the reply must echo it.
        String build = "<mrq><ver>01.00</ver><mid>" + (++mid) + "</mid><cid>" + traNum + "</cid><stc>"
                + codInf + "</stc></mrq>";
        return build.getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        String rep = trmRec.trim();
        if (!rep.startsWith("<mrs>") || !rep.endsWith("</mrs>")) {
            return Ttr.BAD_FORMAT;
        }
        // The -1 fallback can never match, because mid is at least 1 once a frame has been sent.
        if (LUty.convExactNumber(LString.getXMLValue(rep, "mid"), -1) != mid) {
            return Ttr.BAD_SEQ;
        }
        String rsc = LString.getXMLValue(rep, "rsc");
        // A missing rsc is an invalid field, not a refusal. Any value other than "0" counts as
        // NAK.
        if (rsc == null) {
            return Ttr.INV_FIELD;
        }
        return rsc.equals("0") ? Ttr.ACK : Ttr.NAK;
    }
}
