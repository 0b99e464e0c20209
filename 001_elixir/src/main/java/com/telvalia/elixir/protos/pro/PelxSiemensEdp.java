/*
 * Builds and checks binary EDP frames. Each frame has a 15-byte clear header: 'E', version 2,
 * flags, sequence, then two 4-byte IDs. Next comes a block of type, CRC, length and data, which is
 * AES-encrypted when cryptKey is not empty. getEnvoiTrame stores srcId, dstId and seqAck.
 * traiteRecep needs these values to validate the reply, so a reply can only be checked after its
 * frame was built.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LUty;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protocole Siemens EDP
 *
 */
public class PelxSiemensEdp extends ProtoElx {

    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("HHmmssMMddyyyy");

    /**
     * These values are set on every send. traiteRecep expects them in swapped order in the reply.
     */
    private int srcId;
    private int dstId;
    private int seq;
    private int seqAck;

    public PelxSiemensEdp() {
        maxTraNot = 8;
        multiTrame = MultiTrame.ACK;
    }

    @Override
    protected byte[] getEnvoiTrame() throws Exception {
        // vérifie cycle
        if(multiIdx>1)
            return null;
        // A cycle has at most two frames. With multiIdx 0 the frame carries random(2, 11) random
        // bytes typed 1/2. With multiIdx 1 it carries the event text typed 2/0. A higher index
        // returns null above.
        byte [] datas = new byte[200];
        int idxDat = 0;
        // TCP => 2 octets longueur
        if(isTcp)
            idxDat+= 2;
        int idxStart = idxDat;
        // PROT_EDP
        datas[idxDat++] = 'E';
        // flags (chiffrement)
        byte flags = (byte)(cryptKey.length>0?1:0);
        // ID source
        srcId = (int)LUty.convExactNumber(traNum);
        // ID destination
        dstId = numFrt;
        seq++;
        // version
        datas[idxDat++] = 0x02;
        datas[idxDat++] = flags;
        // séquence EDP
        // réinitialise numéro de séquence entre traNot grâce aux ACK
        seq++;
        // Kept positive: once the int wraps to zero or below, the sequence restarts at 1.
        if(seq<=0)
            seq = 1;
        idxDat+= writeInt(datas, idxDat, 4, true, seq);
        // ID source
        idxDat+= writeInt(datas, idxDat, 4, true, srcId);
        // ID destination
        idxDat+= writeInt(datas, idxDat, 4, true, dstId);

        // données EDP
        byte dl0, dl1;
        byte [] block = new byte[200];
        int lenBlk;
        if(multiIdx==0) {
            dl0 = 1;
            dl1 = 2;
            lenBlk = random(2, 11);
            for(int i=0;i<lenBlk;i++)
                block[i] = (byte)random(256);
        }
        else {
            dl0 = 2;
            dl1 = 0;
            int numPnt = (int)LUty.convDecimal(codInf.substring(4));
            // Example: srcId 42 and codInf "1130" followed by "00005" give
            // E2[#42|<HHmmssMMddyyyy>|11|5|Elixir||0]. Only the first two characters of codInf
            // appear in the text.
            String str = String.format("E2[#%d|%s|%.2s|%d|Elixir||0]", srcId, dateFmt.format(new Date()), codInf, numPnt);
            lenBlk = str.length();
            System.arraycopy(str.getBytes(), 0, block, 0, lenBlk);
        }
        seqAck = seq;
        // dual type
        int idxCrypt = idxDat;
        datas[idxDat++] = dl0;
        datas[idxDat++] = dl1;
        // crc
        int idxCrc = idxDat;
        idxDat+= 2;
        // longueur
        idxDat+= writeInt(datas, idxDat, 2, true, lenBlk);
        // datas
        System.arraycopy(block, 0, datas, idxDat, lenBlk);
        idxDat+= lenBlk;
        // CRC
        int crc = calculCrc(datas,idxStart,idxDat-idxStart,idxCrc);
        // The CRC runs from 'E' to the end of the block and skips its own two bytes. It is taken
        // before padding and encryption.
        writeInt(datas, idxCrc, 2, true, crc);
        // cryptage
        if(cryptKey.length>0) {
            // complète à 16 octets
            int lenData = idxDat-idxCrypt;
            // AES/ECB with no padding needs a multiple of 16 bytes, so random filler is added from
            // idxCrypt. Example: a 4-byte block gives 10 bytes, so 6 filler bytes are added.
            while (lenData%16!=0) {
                datas[idxDat++] = (byte) random(256);
                lenData++;
            }
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            cipher.doFinal(datas, idxCrypt, lenData, datas, idxCrypt);
        }
        // copie dans buffer
        byte [] trame = Arrays.copyOf(datas, idxDat);
        // TCP
        if(isTcp)
            writeInt(trame,0,2,true,idxDat-2);
        return trame;
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        if(dataRec.length<14)
            return Ttr.BAD_LENGTH;
        int idxDat = 0;
        // TCP => 2 octets longueur
        int lenTrm = dataRec.length;
        if(isTcp) {
            int lng = (int)readInt(dataRec, 0, 2, true);
            idxDat+= 2;
            lenTrm-= 2;
            if(lenTrm<lng)
                return Ttr.BAD_FORMAT;
        }
        int idxStart = idxDat;
        // teste protocole
        if(dataRec[idxDat]!='E')
            return Ttr.BAD_FORMAT;
        // teste version 2
        if(dataRec[idxDat+1]!=0x02)
            return Ttr.BAD_FORMAT;
        // teste flags
        byte flag = dataRec[idxDat+2];
        // Flags must have bit 3 set and bits 2 and 4 to 7 clear. Bit 0 tells whether the block is
        // encrypted.
        if((flag & 0x04)!=0) // override ack
            return Ttr.INV_FIELD;
        if((flag & 0x08)==0) // relayed ack
            return Ttr.INV_FIELD;
        if((flag & 0xF0)!=0) // frame options
            return Ttr.INV_FIELD;
        // teste longueur minimale
        if(lenTrm<21)
            return Ttr.BAD_LENGTH;
        // teste numéro de séquence
        int sequ = (int)readInt(dataRec, idxDat+3, 4, true);
        // The reply must carry the sequence of the last frame sent. It must also list our
        // destination ID first and our source ID second.
        if(sequ!=seqAck)
            return Ttr.BAD_SEQ;
        // lit source
        int dest = (int)readInt(dataRec, idxDat+7, 4, true);
        if(dest!=dstId)
            return Ttr.INV_FIELD;
        // lit destination
        int src = (int)readInt(dataRec, idxDat+11, 4, true);
        if(src!=srcId)
            return Ttr.INV_FIELD;
        // construit offset
        idxDat += 15;
        int idxHdr = idxDat;
        int idxBlk = idxHdr+6;
        // décrypte données
        if((flag & 0x1)!=0) {
            // longueur trame chiffrée
            int lenCrypt = lenTrm-(idxDat-idxStart);
            // All bytes after the 15-byte header are decrypted in place, so their count must be a
            // multiple of 16 or doFinal throws.
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            cipher.doFinal(dataRec, idxDat, lenCrypt, dataRec, idxDat);
            // contrôle longueur bloc (= longueur décryptée)
            int lenDat = (int)readInt(dataRec,idxDat+4,2,true);
            // The declared block length is capped at 200. lenTrm is then cut to 21 bytes plus that
            // length, which leaves the random filler out of the CRC.
            if(lenDat>200)
                return Ttr.INV_FIELD;
            // réduit longueur
            lenTrm = idxBlk-idxStart+lenDat;
        } 
        // lit CRC
        int idxCrc = idxDat+2;
        int crcRec = (int)readInt(dataRec, idxCrc, 2, true);
        int crcCal = calculCrc(dataRec, idxStart, lenTrm, idxCrc);
        if(crcRec!=crcCal)
            return Ttr.BAD_CRC;
        // lit longueur
        int lenDat = (int)readInt(dataRec, idxCrc+2, 2, true);
        // teste longueur message
        if(lenDat>lenTrm-(idxBlk-idxStart))
            return Ttr.BAD_FORMAT;
        // dual type
        byte major = dataRec[idxDat];
        byte minor = dataRec[idxDat+1];
        // réponse à poll ACK
        if(major==1) {
            if(minor==1) {
                decod.lib = "Poll ACK";
                return Ttr.ACK;
            }
            else if(minor==3) {
                decod.lib = "Cnx ACK";
                return Ttr.ACK;
            }
        }
        // réponse à data ACK
        else if(major==2 && minor==1) {
            decod.lib = "Data ACK";
            return Ttr.ACK;
        }
        return Ttr.UNKNOWN;
    }

    /**
     * For each byte, the code notes bit 15 and shifts left. It then replaces the low byte with the
     * low byte plus the data byte, mod 256, and XORs with 0xA097 if bit 15 was set. Example: from
     * 0xFFFF, 'E' gives 0xFF43, then 0x5FD4. The CRC position is skipped, so sending and receiving
     * compute over the same bytes.
     */
    private int calculCrc(byte [] datas, int idx, int len, int idxCrc) {
        int crc = 0xFFFF;
        for(int i=0;i<len;i++,idx++) {
            // saute valeur réelle CRC
            if(idx==idxCrc || idx==idxCrc+1)
                continue;
            boolean hbit = (crc & 0x8000) !=0;
            crc<<= 1;
            crc = (crc & 0xFF00) | ((crc + (int)datas[idx]) & 0xFF);
            if(hbit)
                crc^= 0xA097;
        }
        return crc & 0xFFFF;
    }

    private Cipher getCipher(int mode) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(cryptKey, "AES");
        // Initialise le cipher
        Cipher cipher = Cipher.getInstance("AES/ECB/Nopadding");
        cipher.init(mode, secretKey, (IvParameterSpec)null);
        return cipher;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.SIA;
    }

    @Override
    public int getCryptLen() {
        return -128; // AES-128
    }

    @Override
    public int getMaxNumFrontal() {
        return 65535;
    }
}
