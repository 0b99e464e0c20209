package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LUty;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Protocole Siemens<br>
 * protocole ASCII normalement crypté
 *
 */
public class PelxSiemens extends ProtoElx {

    private int numMessage = 0;

    private final SimpleDateFormat DATE_FMT_ALA_W = new SimpleDateFormat("EEE");
    private final SimpleDateFormat DATE_FMT_ALA_Q = new SimpleDateFormat("DDD");
    private final SimpleDateFormat HOUR_FMT = new SimpleDateFormat("HHmmss");

    private static final byte [] CRYPT_TABLE = {
        0x11,0x00,0x01,0x12,0x0B,0x05,0x1E,0x14,
        0x15,0x01,0x05,0x01,0x1E,0x01,0x1C,0x02,
        0x09,0x16,0x1D,0x18,0x14,0x07,0x16,0x19,
        0x0C,0x19,0x02,0x18,0x13,0x00,0x06,0x18,
        0x1A,0x1A,0x03,0x17,0x03,0x1E,0x0F,
    };


    public PelxSiemens() {
        maxTraNot = 8;
        forceText = true;
    }

    @Override
    protected byte[] getEnvoiTrame() {
        StringBuilder build = new StringBuilder();
        build.append('\u0002');
        // 4 caractères aléatoires
        for (int i=0;i<4;i++)
            build.append((char)random(32, 126));
        // message "M"
        build.append('M');
        // numero de message
        numMessage++;
        if(!LCompare.isCreneau(1, numMessage, 99))
            numMessage = 1;
        build.append(String.format("%02d",numMessage));
        // date 
        Date dt = new Date();
        build.append(DATE_FMT_ALA_W.format(dt).substring(0, 3).toUpperCase()).append(DATE_FMT_ALA_Q.format(dt));
        // heure
        build.append(HOUR_FMT.format(dt));
        // notification
        build.append(traNot);
        // contact ID
        build.append(String.format("%.4s %-5.5s %c",codInf,codInf.substring(4),random(32, 126)));
        // faux XOR
        int idxLrc = build.length();
        build.append("xx");
        // fin
        build.append('\u0003');
        // transforme en tableau d'octets
        byte [] datas = build.toString().getBytes();
        // cryptage
        cryptageXor(datas,idxLrc);
        cryptageSubst(datas,idxLrc);
        byte xor = calculXor(datas,idxLrc);
        datas[idxLrc] = (byte)('0'+((xor>>4) & 0xF));
        datas[idxLrc+1] = (byte)('0'+(xor & 0xF));
        return datas;
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        if(dataRec.length!=27)
            return Ttr.BAD_LENGTH;
        int idxLrc = dataRec.length-3;
        if(dataRec[0]!=0x02 || dataRec[idxLrc+2]!=0x03)
            return Ttr.BAD_FORMAT;
        // teste XOR
        byte xor_calc = calculXor(dataRec, idxLrc);
        byte xor_recu = (byte)(
                ((dataRec[idxLrc]-'0' & 0xF)<<4)|
                 (dataRec[idxLrc+1]-'0' & 0xF));
        if(xor_recu!=xor_calc)
            return Ttr.BAD_CRC;
        // désubstitution
        cryptageSubst(dataRec, idxLrc);
        // décryptage
        decryptXor(dataRec,idxLrc);
        // contrôle numéro message
        int numRec = (int)LUty.convExactNumber(new String(dataRec,6,2));
        if(numRec!=numMessage)
            return Ttr.BAD_SEQ;
        // contrôle type de message
        if(dataRec[5]!='B')
            return Ttr.INV_FIELD;
        return Ttr.ACK;
    }

    private void cryptageSubst(byte [] datas, int end) {
        int idxTbl = 0;
        for (int i=1;i<end;i++)
            datas[i]^= CRYPT_TABLE[idxTbl++];
    }

    private void cryptageXor(byte [] datas, int end) {
        for(int i=1;i<end;i++) {
            byte c = datas[i+1];
            datas[i+1]&= ~0x1F;
            datas[i+1]|= (c ^ datas[i]) & 0x1F;
        }
    }

    private void decryptXor(byte [] datas, int end) {
        for(int i=end-2;i>=1;i--) {
            byte c = datas[i+1];
            datas[i+1]&= ~0x1F;
            datas[i+1]|= (c ^ datas[i]) & 0x1F;
        }
    }

    private byte calculXor(byte [] datas, int end) {
        byte xor = 0;
        for(int i=0;i<end;i++)
            xor^= datas[i];
        return xor;
    }
}
