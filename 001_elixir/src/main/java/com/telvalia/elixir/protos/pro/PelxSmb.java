/*
 * Builds a Modbus-style binary frame between '(' and ')'. The frame holds function 'B', a length,
 * traNot, date, sequence and the codInf value, protected by a CRC-16 (0xFFFF, 0xA001). Reserved
 * bytes inside the frame are escaped after the CRC is computed. traiteRecep removes the escapes
 * first, then checks the CRC, the framing, and the acknowledgement code at offsets 25 and 26.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LCrc16;
import com.telvalia.lib.util.LUty;

import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Algo Siemens Modbus ASCII simplifié<br>
 *
 */
public class PelxSmb extends ProtoElx {

    int numSeq;

    public PelxSmb() {
        maxTraNot = 6;
        forceText = false;
        numSeq = 0;
    }

    @Override
    protected byte[] getEnvoiTrame() throws Exception {
        byte [] datas = new byte[200];
        int idxDat = 0;
        // début
        datas[idxDat++] = '(';
        // code fonction
        datas[idxDat++] = 'B';
        // CRC
        int idxCrc = idxDat;
        // This 0x01 is the first byte covered by the length and the CRC. traiteRecep requires it
        // to be 0x01.
        datas[idxDat++] = 0x01;
        // longueur
        int idxLng = idxDat;
        idxDat+= 2;
        // numéro frontal
        idxDat+= writeString(datas, idxDat, traNot);
        // format d'information (Elixir)
        datas[idxDat++] = 0x01;
        // état d'information (alarme)
        datas[idxDat++] = 0x0E;
        // date & heure
        GregorianCalendar greg = new GregorianCalendar();
        datas[idxDat++] = (byte)greg.get(GregorianCalendar.DAY_OF_MONTH);
        // Calendar months start at zero, hence the +1.
        datas[idxDat++] = (byte)(greg.get(GregorianCalendar.MONTH) + 1);
        idxDat+= writeInt(datas, idxDat, 2, true, greg.get(GregorianCalendar.YEAR));
        datas[idxDat++] = (byte)greg.get(GregorianCalendar.HOUR_OF_DAY);
        datas[idxDat++] = (byte)greg.get(GregorianCalendar.MINUTE);
        datas[idxDat++] = (byte)greg.get(GregorianCalendar.SECOND);
        // numéro de séquence
        numSeq++;
        idxDat+= writeInt(datas, idxDat, 4, true, numSeq);
        // reste à zéro
        datas[idxDat++] = 0x00;
        // adresse directe
        idxDat+= writeString(datas, idxDat, "EV");
        // type
        datas[idxDat++] = 0x06;
        datas[idxDat++] = 'c';
        datas[idxDat++] = 0x19;
        idxDat+= writeInt(datas, idxDat, 2, true, LUty.convDecimal(codInf));
        // composant
        datas[idxDat++] = 0x01;
        // longueur = trame - 4 (CRC et ( )
        writeInt(datas, idxLng, 2, true, idxDat-idxCrc);
        // calcule CRC
        int crc = (int)LCrc16.getCrc(0xFFFF, 0xA001, datas, idxCrc, idxDat-idxCrc);
        // The length and the CRC both span from index 2 to the end of the payload, which is the
        // unescaped frame minus '(', 'B', the CRC and ')'. Example: a 30-byte span makes a 35-byte
        // frame, which matches the lenDat-5 checks in traiteRecep.
        idxDat+= writeInt(datas, idxDat, 2, true, crc);
        // utilise caractères d'échappement
        int idxCod;
        // Escaping starts at index 1, so the opening '(' is kept. Each inner '(', '!' or ')'
        // becomes '!' followed by '[', '|' or ']' after the rest is shifted one byte right.
        // Example: '(' becomes "![". The replacement bytes are not reserved, so skipping past the
        // pair never re-escapes them.
        for(idxCod = 1;idxCod<idxDat;idxCod++) {
            byte cod = 0;
            if(datas[idxCod]=='(')
                cod = '[';
            else if(datas[idxCod]=='!')
                cod = '|';
            else if(datas[idxCod]==')')
                cod = ']';
            // échappe les caractères réservés de début, de fin ou d'échappement
            if(cod!=0) {
                idxDat++;
                // décalage (copie caractères)
                System.arraycopy(datas, idxCod, datas, idxCod+1, idxDat-idxCod);
                datas[idxCod++] = (byte)'!';
                datas[idxCod] = cod;
            }
        }
        // fin de trame
        datas[idxCod++] = ')';
        return Arrays.copyOfRange(datas,0,idxCod);
    }

    @Override
    protected Ttr traiteRecep() {
        // vire échappement
        int idxEnd = dataRec.length;
        int idxEcr = 0;
        // Escapes are removed in place; the write index never passes the read index. An escape
        // followed by any other byte drops both bytes.
        for(int idxLec = 0;idxLec<idxEnd;idxLec++) {
            if(dataRec[idxLec]!='!')
                dataRec[idxEcr++] = dataRec[idxLec];
            else {
                idxLec++;
                if(dataRec[idxLec]=='[')
                    dataRec[idxEcr++] = '(';
                else if(dataRec[idxLec]=='|')
                    dataRec[idxEcr++] = '!';
                else if(dataRec[idxLec]==']')
                    dataRec[idxEcr++] = ')';
            }
        }
        int lenDat = idxEcr;
        // contrôle CRC
        int crcCal = (int)LCrc16.getCrc(0xFFFF, 0xA001, dataRec, 2, lenDat-5);
        int crcRec = (int)readInt(dataRec,lenDat-3,2,true);
        if(crcCal!=crcRec)
            return Ttr.BAD_CRC;
        // contrôles
        if(dataRec[0]!='(')
            return Ttr.BAD_FORMAT;
        // fonction
        if(dataRec[1]!='B')
            return Ttr.BAD_FORMAT;
        // CRC
        if(dataRec[2]!=0x01)
            return Ttr.INV_FIELD;
        // longueur
        int lng = (int)readInt(dataRec, 3, 2, true);
        if(lng != lenDat-5)
            return Ttr.BAD_LENGTH;
        // longueur minimale
        if(lng<25)
            return Ttr.BAD_LENGTH;
        // fin de trame
        if(dataRec[lenDat-1]!=')')
            return Ttr.BAD_FORMAT;
        String num = new String(dataRec, 5, 6);
        // The 6 bytes at offset 5, where the sender writes traNot, must parse in base 36. A result
        // of -1 rejects the reply.
        if(LUty.convExactBase(num, -1, 36)==-1)
            return Ttr.INV_FIELD;
        // contrôle code d'acquittement
        if(dataRec[25]=='A' && dataRec[26]=='K')
            return Ttr.ACK;
        return Ttr.UNKNOWN;
    }

    @Override
    public FmtElx getFormat() {
        return FmtElx.SMB;
    }

}
