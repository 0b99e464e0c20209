/*
 * Sends a binary alarm frame: 0x01, 0x02, then a block made of 0x01 and the Contact ID text packed
 * two hex digits per byte, then a one-byte checksum. Replies are classified by their first byte
 * only.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.util.Arrays;

/**
 * Protocole Solem-ID<br>
 *
 */
public class PelxSolem extends ProtoElx {

    public PelxSolem() {
        // pas de crypto
        maxTraNot = 8;
    }

    @Override
    protected byte[] getEnvoiTrame() throws Exception {
        byte [] datas = new byte[200];
        int idxDat = 0;
        // start
        datas[idxDat++] = 0x01;
        // début
        int idxDeb = idxDat;
        // message
        byte [] block = new byte[99];
        int idxBlk = 0;
        // début
        block[idxBlk++] = 0x01;
        // informations
        byte [] comp = compactBCD(contactID(true));
        // The packed bytes are written from offset 1 of block, after its 0x01, so idxBlk ends at 1
        // plus the packed length.
        idxBlk+= writeDatas(block, 1, comp);
        // écriture bloc
        datas[idxDat++] = 0x02;
        idxDat+= writeDatas(datas, idxDat, block, idxBlk);
        // somme datas
        int cs = 0;
        for(;idxDeb<idxDat;idxDeb++) {
            cs+= datas[idxDeb] & 0xFF;
        }
        // The checksum is the negated low byte of the sum of the bytes from index 1. Those bytes
        // plus the checksum add up to 0 mod 256. Example: a sum of 0x1A3 gives 0x5D.
        datas[idxDat++] = (byte)-cs;
        return Arrays.copyOfRange(datas,0,idxDat);
    }

    @Override
    protected Ttr traiteRecep() {
        if(dataRec.length<2)
            return Ttr.BAD_LENGTH;
        if(dataRec[0]==0x16) {
            decod.lib = "Mode Audio 1 (appel trans => TLS)";
        }
        if(dataRec[0]=='V') {
            decod.lib = "Mode Audio 2 (contre-appel TLS => trans)";
        }
        if(dataRec[0]=='F') {
            decod.lib = "pas d'audio";
        }
        if(dataRec[0]=='&') {
            decod.lib = "Téléparamétrage";
        }
        // ACK follows any of the four first bytes above, because each sets decod.lib. A first byte
        // of '%' gives NAK.
        if(!LString.isEmpty(decod.lib))
            return Ttr.ACK;
        else if(dataRec[0]=='%')
            return Ttr.NAK;
        return Ttr.UNKNOWN;
    }

    // message vers format BCD
    private byte [] compactBCD(String str) throws Exception {
        // Each pair of characters becomes one byte, so "18" gives 0x18. An odd last character is
        // dropped.
        int nbrBcd = str.length()/2;
        byte [] block = new byte[nbrBcd];
        for(int hex = 0;hex<nbrBcd;hex++) {
            int val = (int)LUty.convExactBase(str.substring(hex*2), 2, 16);
            if(val<0)
                throw new Exception("Erreur : caractère non héxa dans BCD !");
            block[hex] = (byte)val;
        }
        return block;
    }
}
