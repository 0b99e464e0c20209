/*
 * Runs a framed, XOR-masked exchange in which the peer sends commands and this side answers each
 * one. The first send (multiIdx 0) creates a random ten-byte key, sends it masked in an init
 * frame, and resets the frame and key counters. traiteRecep then unmasks each peer frame and
 * stores its Cmd and Func, and the next getEnvoiTrame picks its reply text from Func. Sending and
 * receiving keep separate positions in the same key, so frames must be handled in order. The event
 * itself goes out, as the getAlarme text, the first time the peer sends Func 0x3B.
 */
package com.telvalia.elixir.protos.pro;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Ttr;
import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.util.Arrays;

public class PelxViewcom extends ProtoElx {

    /**
     * Sequence byte of the next outgoing frame; the init frame resets it.
     */
    int numTrm;
    /**
     * Ten-byte key. Each payload byte is XORed with the key byte at its running position modulo
     * 10, tracked separately for sending and receiving.
     */
    byte[] strCrypt = new byte[10];
    int idxCryptSnd;
    int idxCryptRec;
    byte Cmd;
    byte Func;
    String Params;
    /**
     * True once the alarm text has been sent, so later 0x3B requests get NONE.
     */
    boolean Sent;
    char vdoRun;
    boolean vdoSent;

    public PelxViewcom() {
        multiTrame = MultiTrame.ACK;
        maxTraNot = 8;
        forceText = true; // notes imposees en texte
        Sent = false;
        Cmd = Func = 0;
    }

    @Override
    protected byte[] getEnvoiTrame() throws IOException {
        int num_trame;
        byte type;
        byte[] trmDat = new byte[999];
        int idxDat = 0;
        if (multiIdx == 0) {
            type = 5; // init
            vdoRun = 0;
            vdoSent = false;
            numTrm = 0;
            // CR:Init
            byte crypt = (byte) (random(254) + 1);
            for (int i = 0; i < 10; i++) {
                strCrypt[i] = (byte) random(256);
                trmDat[idxDat++] = (byte) (strCrypt[i] ^ crypt);
                // The payload is eleven bytes: five masked key bytes, then the mask, then the
                // other five.
                if (i == 4) { // apres les 5 premiers on met la cle
                    trmDat[idxDat++] = crypt;
                }
            }
            Sent = false;
            idxCryptRec = 0;
            idxCryptSnd = 0;

        } else {
            type = 3; // data
            // Func holds the value parsed by traiteRecep; 59, 31, 34 and 46 are 0x3B, 0x1F, 0x22
            // and 0x2E. Any other value, including 0 after an empty command, leaves the payload
            // empty and skips the CR.
            if (Func == 59) { // Getnextalarm
                idxDat += writeString(trmDat, idxDat, "#10*3B " + (!Sent ? getAlarme() : "NONE"));
                Sent = true;
            } else if (Func == 31) { // ViewcomOk
                idxDat += writeString(trmDat, idxDat, "#22*1F OK");
            } else if (Func == 34) { // ?Status
                idxDat += writeString(trmDat, idxDat, "#22*22 NONE");
            } else if (Func == 46) { // ?Config
                idxDat += writeString(trmDat, idxDat, "#22*2E OK");
            }
            if (idxDat > 0) {
                trmDat[idxDat++] = 13; // CR:Trame
            }
            // idxCryptSnd carries over from frame to frame, so the peer must unmask frames in the
            // order they were sent.
            for (int i = 0; i < idxDat; i++) {
                trmDat[i] ^= strCrypt[(idxCryptSnd++) % 10];
            }
        }

        num_trame = numTrm++;

        byte[] sendTrm = new byte[999];
        int idxTrm = 0;
        sendTrm[idxTrm++] = 2; // STX
        sendTrm[idxTrm++] = type; // Typ:
        sendTrm[idxTrm++] = (byte) num_trame; // Seq
        idxTrm += writeInt(sendTrm, idxTrm, 2, true, idxDat); // Len

        idxTrm += writeDatas(sendTrm, idxTrm, trmDat, idxDat);

        // The check byte XORs every byte after STX through the end of the payload. With STX, type,
        // seq, two length bytes, check and ETX, a frame is seven bytes longer than its payload,
        // which traiteRecep verifies the same way.
        byte check = 0;
        for (int i = 1; i < idxTrm; i++) {
            check ^= sendTrm[i];
        }
        sendTrm[idxTrm++] = check;
        sendTrm[idxTrm++] = 3; // ETX

        return Arrays.copyOfRange(sendTrm, 0, idxTrm);
    }

    @Override
    protected Ttr traiteRecep() throws Exception {
        if (dataRec.length < 6) {
            return Ttr.BAD_LENGTH;
        } else if (dataRec[0] != 2) { // STX
            return Ttr.BAD_FORMAT;
        } else {
            // The two length bytes at offsets 3-4 must match the total length: a 9-byte payload
            // needs a 16-byte frame with ETX at index 15.
            int lenData = (int) readInt(dataRec, 3, 2, true);
            if (lenData + 7 != dataRec.length) {
                return Ttr.BAD_LENGTH;
            } else if (dataRec[lenData + 6] != 3) { // ETX
                return Ttr.BAD_FORMAT;
            } else {
                byte check = 0;
                for (int i = 1; i < dataRec.length - 2; i++) {
                    check ^= dataRec[i];
                }
                if (check != dataRec[dataRec.length - 2]) {
                    return Ttr.BAD_CRC;
                } else if ((dataRec[1] & 7) != 3) { // Typ
                    return Ttr.INV_FIELD;
                } else {
                    // The receive key position moves forward here once framing, checksum and type
                    // have passed, even if the command is rejected afterwards.
                    byte[] cmdData = Arrays.copyOfRange(dataRec, 5, 5 + lenData);
                    for (int i = 0; i < lenData; i++) {
                        cmdData[i] ^= strCrypt[(idxCryptRec++) % 10];
                    }

                    // Cleared first so that an empty payload makes the next send carry no text.
                    Func = Cmd = 0;
                    if (lenData > 0) {
                        if (lenData < 7) {
                            return Ttr.BAD_LENGTH;
                        } else if (cmdData[0] != (byte) '#' || cmdData[3] != (byte) '*') {
                            return Ttr.BAD_FORMAT;
                        } else {
                            String command = new String(cmdData);
                            Cmd = (byte) LUty.convExactBase(command.substring(1, 3), -1, 16);
                            Func = (byte) LUty.convExactBase(command.substring(4, 6), -1, 16);
                            // Bits 4-5 may only be 00 or 01, and the low nibble may be at most 2:
                            // 0x12 passes and 0x22 fails. Non-hex digits give -1, stored as 0xFF,
                            // which fails.
                            if ((Cmd & 0b110000) > 0b010000 || (Cmd & 0b1111) > 0b010) {
                                return Ttr.INV_FIELD;
                            }
                            Params = command.substring(7);
                            // 0x51 returns WAIT, the other four are answered by getEnvoiTrame, and
                            // any other value is UNKNOWN.
                            if (Func == 0x51 || Func == 0x1F || Func == 0x3B || Func == 0x22 || Func == 0x2E) {
                                if (Func == 0x51) {
                                    return Ttr.WAIT;
                                }
                            } else {
                                return Ttr.UNKNOWN;
                            }
                        }
                    }
                    return Ttr.ACK;
                }
            }
        }
    }

    private String getAlarme() {
        // codInf needs at least nine characters; characters 0-3, 4-5 and 6-8 are printed as
        // separate groups after traNum and 18.
        String cid = String.format("%s 18 %.4s %.2s %.3s", traNum, codInf, codInf.substring(4), codInf.substring(6));
        int mod15 = 0;
        for (byte b : cid.getBytes()) {
            if (b != ' ') {
                mod15 += valCharCID(b);
            }
        }
        // Spaces are skipped, and the result lies from 1 to 15, printed as one hex digit: a sum of
        // 30 gives F, and 31 gives E.
        mod15 = 15 - (mod15 % 15);

        return String.format("%s %X", cid, mod15);
    }

}
