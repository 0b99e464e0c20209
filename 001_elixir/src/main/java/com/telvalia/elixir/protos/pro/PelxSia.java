/*
 * Builds SIA Contact ID frames as ASCII: LF, four hex digits of CRC-16, four hex digits of body
 * length, the body, then CR. getEnvoiTrame takes the body from traNum and codInf and signs it with
 * crc16. traiteRecep checks the reply with the same calculator and accepts it only if the reply
 * echoes the current seqEnv.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LCrc16;
import com.telvalia.lib.util.LUty;

import java.nio.charset.StandardCharsets;

/**
 * Protocole SIA Ademco Contact ID en ASCII
 *
 */
public class PelxSia extends ProtoElx {

    private final LCrc16 crc16 = new LCrc16(0, 0xA001);

    private int seqEnv = 0;

    public PelxSia() {
        maxTraNot = 8;
        forceText = true;
    }

    @Override
    protected byte[] getEnvoiTrame() throws Exception {
        StringBuilder build = new StringBuilder(200);
        build.append("\"ADM-CID\"");
        build.append(String.format("%04d", ++seqEnv));
        build.append("R0L0#").append(traNum).append('[');
        // longueur trame
        int lenHdr = build.length();
        // début trame CRC-16
        build.append('#').append(traNum).append('|');
        // Contact ID
        build.append(codInf, 0, 4).append(' ');
        build.append(codInf, 4, 6).append(' ');
        // codInf must hold at least nine characters; a shorter value makes these appends throw
        // IndexOutOfBoundsException.
        build.append(codInf, 6, 9).append(']');
        // commentaire
        build.append("[IElixir]");
        // création trame en mémoire
        byte[] dataRaw = build.toString().getBytes(StandardCharsets.ISO_8859_1);
        int lenData = dataRaw.length - lenHdr;
        // The frame is 1 LF byte, 4 CRC digits, 4 length digits, the body and 1 CR byte. With
        // traNum "1234", the header part is 23 bytes and the rest is 27 bytes. The body is then 50
        // bytes, the length field reads 0032 and the array holds 60 bytes.
        int lenTotal = 9 + lenHdr + lenData + 1;
        byte[] datas = new byte[lenTotal];
        int idxDat = 0;
        datas[idxDat++] = '\n';
        int idxCrc = idxDat;
        idxDat+= 4;
        int idxLen = idxDat;
        idxDat+= 4;
        int idxHdr = idxDat;
        System.arraycopy(dataRaw, 0, datas, idxDat, dataRaw.length);
        idxDat+= dataRaw.length;
        // longueur
        int lenDecl = lenHdr + lenData;
        // calcul CRC
        long crc = crc16.getValue(datas, idxHdr, lenDecl);
        // écriture valeurs
        writeString(datas, idxCrc, String.format("%04X", crc & 0xFFFF));
        writeString(datas, idxLen, String.format("%04X", lenDecl & 0xFFFF));
        datas[idxDat] = '\r';
        return datas;
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        // The code reads trmRec text and dataRec bytes at the same offsets. The CRC digits are at
        // offset 1, the length digits at 5, and the body starts at 9. The CRC is recomputed over
        // exactly len body bytes.
        if(dataRec.length<20)
            return Ttr.BAD_LENGTH;
        // détecte LF début
        if(dataRec[0]!='\n')
            return Ttr.BAD_FORMAT;
        int lenCRC = 4;
        // lecture longueur trame
        int idxLen = lenCRC+1;
        int len = (int)LUty.convExactBase(trmRec.substring(lenCRC+1), 4, 16);
        // The declared body length must be 14 to 160 bytes, must fit after the 9-byte prefix, and
        // must be followed by CR.
        if(len<=13 || len>160)
            return Ttr.INV_FIELD;
        // index transaction + adresse
        int idxGui = idxLen+4;
        // teste longueur trame
        if(len>dataRec.length-idxGui)
            return Ttr.INV_FIELD;
        // test CR de fin
        if(dataRec[idxGui+len]!= '\r')
            return Ttr.BAD_FORMAT;
        // calcul CRC
        int crc_recu = (int)LUty.convExactBase(trmRec.substring(1), 4, 16);
        int crc_calc = (int) crc16.getValue(dataRec, idxGui, len);
        if(crc_recu!=crc_calc)
            return Ttr.BAD_CRC;
        String fonction;
        // test "
        if(dataRec[idxGui]!='"')
            return Ttr.BAD_FORMAT;
        idxGui++;
        // recherche "
        int idxGnd = trmRec.indexOf('"', idxGui);
        // The function name lies between the first two quotes of the body and is at most 8
        // characters long.
        if(idxGnd==-1 || idxGnd-idxGui>8)
            return Ttr.BAD_FORMAT;
        fonction = trmRec.substring(idxGui, idxGnd);
        idxGui = idxGnd+1;
        // lecture séquence
        int seqRec = (int)LUty.convExactNumber(trmRec.substring(idxGui), 4);
        if(seqRec!=seqEnv)
            return Ttr.BAD_SEQ;
        // cherche #
        idxGui = trmRec.indexOf('#', idxGnd);
        if(idxGui==-1)
            return Ttr.BAD_FORMAT;
        // The first '[' after '#' must be followed directly by ']'. Only then is the function name
        // mapped to ACK, NAK or UNKNOWN.
        idxGui = trmRec.indexOf('[', idxGui);
        if(idxGui==-1)
            return Ttr.BAD_FORMAT;
        idxGui++;
        // test ]
        if(dataRec[idxGui]!=']')
            return Ttr.BAD_FORMAT;
        // analyse
        if(fonction.equals("ACK"))
            return Ttr.ACK;
        else if(fonction.equals("NAK"))
            return Ttr.NAK;
        else
            return Ttr.UNKNOWN;
    }

}
