/*
 * Wraps each event in an XML document whose event id goes up on every send, with account, code,
 * group and zone taken from traNum and codInf. A reply is accepted only if its event_ack refers to
 * that same id.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LUty;

import java.io.IOException;

public class PelxVisonic extends ProtoElx {

    private static final String XML1 = "<?xml version=\"1.0\"?>\r\n"
            + "<vis_nap xmlns=\"http://www.visonic.com/schemas/vis_nap\" version=\"1\">\r\n";
    private static final String XML2 = "\r\n</vis_nap>";
    /**
     * Every reply must start with this prefix; the version value that follows it is not checked.
     */
    private static final String XML_ACK = "<?xml version=\"1.0\"?>\r\n"
            + "<vis_nap xmlns=\"http://www.visonic.com/schemas/vis_nap\" version=\"";
    private static final String EVT_ACK = "<event_ack evt_ref=\"";

    private int eventId;

    public PelxVisonic() {
        maxTraNot = 8;
        eventId = 0;
    }

    @Override
    protected byte[] getEnvoiTrame() throws IOException {
        StringBuilder build = new StringBuilder();
        // codInf needs at least nine characters: 0-3 are the code, 4-5 the group, and 6-8 the
        // zone. Group and zone are sent as plain decimal numbers with no leading zeros.
        String cod = codInf.substring(0, 4);
        int grp = (int) LUty.convDecimal(codInf.substring(4, 6));
        int zon = (int) LUty.convDecimal(codInf.substring(6, 9));
        // eventId is incremented before use, so the first event has id 1 and eventId holds the id
        // that traiteRecep expects back.
        String data = String.format("<event id=\"%d\">"
                + "<protocol id=\"CID\"><account>%s</account><code>%s</code>"
                + "<group>%d</group><zone>%d</zone></protocol></event>",
                ++eventId, traNum, cod, grp, zon);
        build.append(XML1).append(data).append(XML2);
        return build.toString().getBytes();
    }

    @Override
    protected Ttr traiteRecep() {
        if (!trmRec.startsWith(XML_ACK)) {
            return Ttr.BAD_FORMAT;
        }
        final int idx = trmRec.indexOf(EVT_ACK);
        if (idx == -1) {
            return Ttr.UNKNOWN;
        }
        int idxEnd = idx + EVT_ACK.length();
        idxEnd = trmRec.indexOf('\"', idxEnd);
        // The id is read up to the closing quote, and substring throws if that quote is missing.
        // An id that cannot be parsed becomes -1 and never matches.
        final int idRec = (int) LUty.convExactNumber(trmRec.substring(idx + EVT_ACK.length(), idxEnd), -1);
        if (idRec != eventId) {
            return Ttr.BAD_SEQ;
        }
        return Ttr.ACK;
    }

}
