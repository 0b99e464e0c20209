/*
 * Decodes fixed-size 566-byte alarm frames received on a line (voie) into alarm messages and
 * builds the binary acknowledgement for them. getInfoMessages checks the length, creates the
 * message kept in lastMessage and dispatches on the frame type byte; event frames go to
 * decodEvent, which reads the timestamp and then dispatches on the protocol byte to fill the
 * notification number, code, measure, text and format fields. Fields are read through
 * getStringField, getFieldValue and getNumericField, which drop every byte that is not a letter or
 * digit before converting. getAckMessage reads back the source frame stored in the message
 * parameter "PR_trameSrc", falling back to lastMessage from the last decode when it is given no
 * message.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Protocole Securix-AMS
 */
public class ProtoSecurixAms extends ProtoAlarm { // NO_UCD

    // Trame
    private static final int FRAME_SIZE = 566;

    // Type de Trame
    private static final byte TYP_EVT = 1;            // 01 : message d'événement
    private static final byte  TYP_INC = 2;           // 02 : message d'incohérence
    private static final byte  TYP_SYS = 3;           // 03 : message système
    private static final byte  TYP_AUD = 4;           // 04 : message audio
    private static final byte  TYP_FUN = 5;           // 05 : message funcom

    // Protocole
    private static final byte  PROTO_AETA = 0x01;         // 01 : frontal AETA
    private static final byte  PROTO_CESA = 0x02;         // 02 : frontal CESA
    private static final byte  PROTO_C_ID = 0x03;         // 03 : frontal CONTACT-ID
    private static final byte  PROTO_DAITEM = 0x04;       // 04 : frontal DAITEM
    private static final byte  PROTO_SCANCOM = 0x05;      // 05 : frontal SCANCOM
    private static final byte  PROTO_SECOM = 0x06;        // 06 : frontal SECOM
    private static final byte  PROTO_SERIEE = 0x07;       // 07 : frontal SERIEE
    private static final byte  PROTO_SIA = 0x08;          // 08 : frontal SIA
    private static final byte  PROTO_STRATEL = 0x09;      // 09 : frontal STRATEL
    private static final byte  PROTO_SURTEC = 0x0a;       // 10 : frontal SURTEC
    private static final byte  PROTO_LUA = 0x0b;          // 11 : frontal LUA
    /**
     * Same value as PROTO_LUA, so decodEvent handles this byte through the PROTO_LUA case.
     */
    private static final byte  PROTO_TRANSAL = 0x0b;      // 11 : frontal TRANSAL
    private static final byte  PROTO_IMPULS = 0x0c;       // 12 : frontal IMPULSION
    private static final byte  PROTO_INTERPH = 0x0d;      // 13 : frontal INTERPHONE
    private static final byte  PROTO_BIOTEL = 0x0e;       // 14 : frontal BIOTEL
    private static final byte  PROTO_CESA300 = 0x0f;      // 15 : frontal CESA300
    private static final byte  PROTO_PLATON = 0x17;       // 23 : SECOM vers Platon
    private static final byte  PROTO_ATTENDO = 0x1d;      // 29 : frontal ATTENDO
    private static final byte  PROTO_WIT = 0x21;          // 33 : protocole WIT
    private static final byte  PROTO_ATRAL1 = 0x22;       // 34 : protocole ATRAL1
    private static final byte  PROTO_PTI = 0x25;          // 37 : protocole PTI
    private static final byte  PROTO_AMPHITEC = 0x26;     // 38 : protocole AMPHITEC
    private static final byte  PROTO_NUMERO = 0x2b;       // 43 : NUME-RO'LINE
    private static final byte  PROTO_FF49 = 0x30;         // 48 : protocole FLORNOY-JUL42
    private static final byte  PROTO_D43 = 0x31;        // 49 : protocole D-42 / D-43
    private static final byte  PROTO_ANEP = 0x36;         // 54 : ANEP <web-net>
    private static final byte  PROTO_SAFELINE = 0x39;     // 57 : SafeLine
    private static final byte  PROTO_GETRALINE = 0x58;    // 88 : Getra <RJ45>

    // Key.Birdy
    private static final byte  PROTO_BIRDY = (byte)0xf0;         // 240 : protocole BIRDY


    // TRAME
    private static final int OFF_TRAME_TYPE = 0; // TYP_EVT=1, TYP_INC=2, TYP_SYS=3, TYP_AUD=4 TYP_FUN=5
    private static final int OFF_TRAME_FRONT_ID = 1; // COD_LECT=1, COD_ALAR=2
    /**
     * getAckMessage copies the four bytes starting at this offset (2) into the head of the
     * acknowledgement frame.
     */
    private static final int OFF_TRAME_INFO_ID = 2; //demande de renvoi de données=0x18, voie0=0xf001, ...voie8=0xf009
    // EVT_CALL
    private static final int OFF_EVT_CALL_CALL_TIME = 0x06;
    private static final int OFF_EVT_CALL_PROTO = 0x16;
    private static final int OFF_EVT_CALL_CALLER = 0x18; // ServList=8, EncodeTS=4 StandTS=6
    // EVT_LINE
    private static final int OFF_EVT_LINE_PREFIX = 52;      // Prefix correspondant à la voie emetrice
    // FRAME
    private static final int OFF_EVT_FRAME_TIME = 0x39;
    /**
     * The 10-character account read here follows the 2-character prefix at OFF_EVT_LINE_PREFIX to
     * form the default notification number.
     */
    private static final int OFF_EVT_ACCOUNT = 0x45;  // Account correspondant à la voie emetrice


    // Ligne
    private static final int OFF_EVT_LAST_EVT = 0xb4;
    // Donnees selon Protocoles
    private static final int OFF_EVT_PROTOS_DATA = 0x50;

    // ProtAlarme=37=PTI
    // Protoll=8=SIA

    // PROTO PICOLO ... ne sont pas dans un format explicite à notre compréhension

    // PROTO CESA
    private static final int OPR_CESA_ZONE = 0x50;  //=numero de zone
    /**
     * OPR_ offsets are absolute positions in the frame; every protocol reuses the same data area
     * starting at OFF_EVT_PROTOS_DATA (0x50), so the offsets of different protocols overlap and
     * only the one matching the protocol byte is read.
     */
    private static final int OPR_CESA_FUNC = 0x55; //=code de la fonction
    private static final int OPR_CESA_MESURE = 0x5c; //=donnée de mesure

    // PROTO SURTEC
    private static final int OPR_SURTEC_FUNC = 0x50;
    private static final int OPR_SURTEC_ZONE = 0x51;
    private static final int OPR_SURTEC_PARK = 0x56;

    // PROTO CONTACT ID
    private static final int OPR_CID_ZONE = 0x50;
    private static final int OPR_CID_STATE = 0x55;
    private static final int OPR_CID_PART = 0x56;
    private static final int OPR_CID_FUNC = 0x5b;

    // PROTO SIA
    private static final int OPR_SIA_ZONE = 0x50;
    private static final int OPR_SIA_PART = 0x55;
    private static final int OPR_SIA_FUNC = 0x5a;
    private static final int OPR_SIA_NEW_OLD = 0x61;
    private static final int OPR_SIA_MESURE = 0x62;
    private static final int OPR_SIA_TEXT = 0x80;


    // PROTO DAITEM
    private static final int OPR_DAITEM_ZONE = 0x50;
    private static final int OPR_DAITEM_FUNC = 0x55;
    private static final int OPR_DAITEM_ZONE_EXT = 0x5c;

    // PROTO BIOTEL
    private static final int OPR_BIOTEL_MODULE = 0x5c;
    private static final int OPR_BIOTEL_ALARME = 0x5d;
    private static final int OPR_BIOTEL_FLAG_BAT = 0x5f;
    private static final int OPR_BIOTEL_NUM_CAPTEUR = 0x61;

    // PROTO SERIEE
    private static final int OPR_SERIEE_STATE = 0x50;
    private static final int OPR_SERIEE_ZONE = 0x51;
    private static final int OPR_SERIEE_FUNC = 0x56;
    private static final int OPR_SERIEE_MESURE = 0x5d;

    // PROTO LUA-TRANSAL
    private static final int OPR_LUA_FUNC = 0x55;
    private static final int OPR_LUA_TEXT = 0x68;

    // PROTO ATTENDO
    private static final int OPR_ATTENDO_ZONE = 0x50;
    private static final int OPR_ATTENDO_USER = 0x55;

    // PROTO SAFELINE
    private static final int OPR_SAFELINE_ALARME = 0x50;
    private static final int OPR_SAFELINE_OP_FAILURE = 0x51;
    private static final int OPR_SAFELINE_STATUS = 0x52;
    private static final int OPR_SAFELINE_USER_DATA = 0x55;

    // PROTO GETRALINE
    private static final int OPR_GETRALINE_CODE = 0x50;
    private static final int OPR_GETRALINE_ETAT = 0x53;


    /**
     * Message being built for the current frame; reset at the start of getInfoMessages and reused
     * by getAckMessage when it receives no source message.
     */
    private MessageMax lastMessage;


    public ProtoSecurixAms(Voie v) {
        super(v);
    }

    /**
     * Returns a list holding exactly one message for each frame, unless decoding throws; only
     * event frames with a handled protocol come back as decoded information, and all other frames
     * come back as miscellaneous messages.
     */
    @Override
    List<MessageMax> getInfoMessages() throws ExceptionProtocole {
        // Cleared first so that, if the length check throws, a message from an earlier frame is
        // not left in place.
        lastMessage = null;
        List<MessageMax> tabMsg = new LinkedList<>();

        // Checked before any read so that every fixed offset used below, the furthest being the
        // 51-byte SIA text at 0x80, lies inside the buffer.
        if (trmRec.length() < FRAME_SIZE)
            throw new ExceptionProtoDecod(String.format("Trop court (lng = %d car.)", FRAME_SIZE));

        // préparation du message
        lastMessage = factoryAlarme();


        // decodage du type de trame
        byte type = trmRec.get(OFF_TRAME_TYPE);
        // Only event frames are decoded; the other known types are acknowledged as miscellaneous
        // without their content being read.
        switch (type) {
            case TYP_EVT:
                decodEvent(tabMsg);
                break;
            case TYP_INC:
            case TYP_SYS:
            case TYP_AUD:
            case TYP_FUN:
                tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.ACK));
                break;
            default:
                // Unknown types raise the line's unknown-format alert; an IOException while
                // sending is only logged, so a message is still returned, with acknowledgement
                // state UNKOWN.
                strDecod = String.format("Type de trame inconnue (0x%02X)", type);
                try {
                    sendAlerte(voie.getAlerteFormatInconnu(), true, strDecod);
                } catch (IOException e) {
                    Ressources.log(e);
                }
                tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
                break;
        }


        return tabMsg;
    }


    /**
     * Fills the data of lastMessage from an event frame and appends exactly one message to tabMsg.
     * The message is marked as decoded information only when a protocol case sets both fmt and
     * codInf; cases that set neither, such as PROTO_LUA or PROTO_WIT, end in the unknown-protocol
     * alert below.
     */
    private void decodEvent(List<MessageMax> tabMsg) {
        Donnees donnees = lastMessage.getData();

        // Date
        Date date = getDatim(trmRec.get(OFF_EVT_CALL_CALL_TIME, 12));
        // Frame time is the fallback when the call time is out of range or not a valid calendar
        // date; if both fail, no "dtf" field is set.
        if (date == null)
            date = getDatim(trmRec.get(OFF_EVT_FRAME_TIME, 12));
        if (date != null)
            donnees.setChamp("dtf", date);

        // selon le protocole
        Format fmt = null;
        String codInf = null;
        String mesure = null;
        // Non letter-or-digit bytes are dropped from both parts before they are joined; the PTI
        // case replaces this value with the caller field.
        String traNot = getStringField(OFF_EVT_LINE_PREFIX, 2) +
                getStringField(OFF_EVT_ACCOUNT, 10);
        String texte = null;

        byte protoSecurix = trmRec.get(OFF_EVT_CALL_PROTO);
        switch (protoSecurix) {
            case PROTO_CESA:
                fmt = Format.CESA;
                // Function character followed by the zone, bounded and zero-padded to two digits,
                // e.g. function "3" with a zone converting to 7 gives "307".
                codInf = getStringField(OPR_CESA_FUNC, 1) + getNumericField(OPR_CESA_ZONE, 4, 2);
                mesure = getStringField(OPR_CESA_MESURE, 8);
                break;
            case PROTO_C_ID:
                fmt = Format.CONTACT_ID;
                // Nine characters: state, 3-digit function, 2-digit partition, 3-digit zone, e.g.
                // state "1", function 130, partition 1, zone 5 give "113001005".
                codInf = getStringField(OPR_CID_STATE, 1) + getNumericField(OPR_CID_FUNC, 3, 3) +
                        getNumericField(OPR_CID_PART, 2, 2) + getNumericField(OPR_CID_ZONE, 4, 3);
                break;
            case PROTO_DAITEM:
                fmt = Format.DAITEM;
                codInf = String.format("%s%s", getStringField(OPR_DAITEM_FUNC, 1), getNumericField(OPR_DAITEM_ZONE, 4, 2));
                // A non-zero extended zone adds its last two digits, e.g. 123 appends "23" to the
                // code.
                int zoneExt = getFieldValue(OPR_DAITEM_ZONE_EXT, 4);
                if (zoneExt != 0)
                    codInf += String.format("%02d", zoneExt % 100);
                break;
            case PROTO_SERIEE:
                fmt = Format.SERIEE;
                String funcStr = getStringField(OPR_SERIEE_FUNC, 2);
                // The two-character function is read in base 16; values not listed below leave
                // codInf null.
                int func = (int) LUty.convBase(funcStr, -1, 16);
                switch (func) {
                    case 0x08:
                        codInf = "399";
                        break;
                    case 0x03:
                        codInf = "200";
                        break;
                    case 0x00:
                        codInf = "100";
                        break;
                    case 0x09:
                        codInf = "300";
                        break;
                    case 0x05:
                    case 0x15:
                        codInf = "A";
                        break;
                    case 0x04:
                    case 0x0c:
                    case 0x14:
                        codInf = "F";
                        break;
                }
                // Unmapped functions are acknowledged as miscellaneous without raising the
                // unknown-protocol alert.
                if (codInf == null) {
                    tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.ACK));
                    return;
                }
                // Only the one-letter codes "A" and "F" are shorter than three characters, so only
                // they get the two-digit zone, e.g. function 0x05 with zone 3 gives "A03".
                if (codInf.length() < 3)
                    codInf += getNumericField(OPR_SERIEE_ZONE, 4, 2);
                mesure = getStringField(OPR_SERIEE_MESURE, 29);
                break;
            case PROTO_LUA:
                break;
            case PROTO_BIOTEL:
                fmt = Format.BIOTEL;
                // Module is read as an unsigned byte and bounded to two digits; the code ends with
                // the low nibble of the alarm byte in hex, e.g. module 7 and alarm byte 0x2B give
                // "07B".
                int module = LUty.unsigned(trmRec.get(OPR_BIOTEL_MODULE));
                byte typAla = trmRec.get(OPR_BIOTEL_ALARME);
                codInf = String.format("%02d%X", LCompare.plafond(module, 99), typAla & 0x0f);
                break;
            case PROTO_ATTENDO:
                fmt = Format.ATTENDO;
                codInf = getNumericField(OPR_ATTENDO_ZONE, 4, 4);
                break;
            case PROTO_PTI:
                fmt = Format.PTI;
                // The 14-character caller field replaces the prefix plus account number for this
                // protocol.
                traNot = getStringField(OFF_EVT_CALL_CALLER, 14);
                codInf = "101";
                break;
            case PROTO_SIA:
                fmt = Format.SIA_R;
                int part = getFieldValue(OPR_SIA_PART, 4);
                int zone = getFieldValue(OPR_SIA_ZONE, 4);
                // A zone above 1000 with no partition carries the partition in its thousands, e.g.
                // zone 2015 becomes partition 2 and zone 15.
                if (zone > 1000 && part == 0) {
                    part = zone / 1000;
                    zone = zone % 1000;
                }

                // The raw bytes are compared before any filtering; frames with this function field
                // carry no alarm code and are acknowledged as miscellaneous.
                byte[] fieldFunc = trmRec.get(OPR_SIA_FUNC, 2);
                if (fieldFunc[0] == 0x24 && fieldFunc[1] == 0x4d) {    // $M
                    tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.ACK));
                    return;
                }

                // Two-character function, partition modulo 100 on two digits, zone on four digits,
                // e.g. "BA", partition 2 and zone 15 give "BA020015".
                codInf = String.format("%s%02d%04d", getStringField(OPR_SIA_FUNC, 2), part % 100, zone);
                mesure = getStringField(OPR_SIA_MESURE, 29);
                texte = getStringField(OPR_SIA_TEXT, 51);
                break;
            case PROTO_AMPHITEC:
                break;
            case PROTO_NUMERO:
                tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.ACK));
                return;
            case PROTO_SURTEC:
                fmt = Format.SURTEC;
                String fSur = getStringField(OPR_SURTEC_FUNC, 1);
                // Function "9" maps to a leading "2" and any other function to "1", e.g. "9" with
                // zone 4 gives "204".
                codInf = (fSur.equals("9") ? "2" : "1") + getNumericField(OPR_SURTEC_ZONE, 4, 2);
                mesure = getStringField(OPR_SURTEC_PARK, 4);
                break;
            case PROTO_IMPULS:
                break;
            case PROTO_WIT:
                break;
            case PROTO_D43:
                break;
            case PROTO_ATRAL1:
                break;
            case PROTO_BIRDY:
                break;
            case PROTO_GETRALINE:
                fmt = Format.GETRALINE;
                codInf = getStringField(OPR_GETRALINE_CODE, 2) + getNumericField(OPR_GETRALINE_ETAT, 4, 3);
                // TODO ajouter le Labo si voie AOS
                break;
            case PROTO_SAFELINE:
                fmt = Format.SAFELINE;
                byte alarmType = trmRec.get(OPR_SAFELINE_ALARME);
                // String.valueOf of a byte gives its decimal value, e.g. alarm byte 0x31 gives "1"
                // + "49" + "0" = "1490".
                codInf = "1" + String.valueOf(alarmType) + "0";
                switch (alarmType) {
                    case 0x32:
                        byte opFail = trmRec.get(OPR_SAFELINE_OP_FAILURE);
                        codInf = "12" + String.valueOf(opFail);
                        String status = getStringField(OPR_SAFELINE_STATUS, 2);
                        // The status is empty when no letter or digit remains after filtering, and
                        // then no measure is set.
                        if (!status.isEmpty())
                            mesure = String.format("Status: %s", status);
                        break;
                    case 0x35:
                        mesure = getStringField(OPR_SAFELINE_USER_DATA, 2);
                        break;
                }
                break;
        }

        // Both values are needed: a format with no code, or a code with no format, is reported as
        // an unknown protocol.
        if (codInf != null && fmt != null) {
            // messages de données
            donnees.setChamp("not", traNot);
            donnees.setChamp("cod", codInf);
            donnees.setChamp("mes", mesure);
            donnees.setChamp("txt", texte);
            donnees.setChamp("fmt", fmt);
            etatDecode = EtatDecode.OK;
            etatRecep = EtatRecep.INFO;
            etatAck = EtatAck.ACK;
            tabMsg.add(lastMessage);
        } else {
            // Also reached for protocol bytes that have a case but set no fields, so the text
            // names the byte that was read.
            strDecod = String.format("Type de protocole inconnu (0x%02X)", protoSecurix);
            try {
                sendAlerte(voie.getAlerteFormatInconnu(), true, strDecod);
            } catch (IOException e) {
                Ressources.log(e);
            }
            tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
        }
    }


    // ###################################
    // # Méthode utilisées par les classe inhéritée
    // ###################################
    private Date getDatim(byte[] date) {
        if (date.length < 12)
            return null;

        // Date dans la trame ne contient pas de signe : a partir de 128 passe en negatif (Java atteri!)
        int year = (((date[1] << 8) & 0x0000ff00) | (date[0] & 0x000000ff));
        // Year is little-endian over bytes 0 and 1, e.g. 0xE2 then 0x07 give 0x07E2 = 2018; month,
        // day, hour, minute and second come from the even bytes 2, 4, 6, 8 and 10.
        int month = date[2];

        // Vérification de la date
        if ((!LCompare.isCreneau(2014, year, 2050)) || (!LCompare.isCreneau(1, month, 12)))
            return null;

        // With a non-lenient calendar, getTime throws on an impossible day or time such as 31
        // April, and that is turned into null below; the date is built in the JVM default time
        // zone.
        try {
            Calendar cal = new GregorianCalendar();
            cal.setLenient(false);
            cal.set(year, month - 1, date[4], date[6], date[8], date[10]);
            return cal.getTime();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Removes in place each byte that is not a letter or digit by shifting the rest left and
     * shortening lenSrc, then decodes what remains as ISO-8859-1; bytes at 0x80 or above are
     * negative as byte values and are removed too. E.g. bytes "1", " ", "2" give "12", and a field
     * of spaces gives an empty string.
     */
    String getStringField(int offset, int lenSrc) {
        byte[] field = trmRec.get(offset, lenSrc);
        for (int i = 0; i < lenSrc; i++)
            if (!Character.isLetterOrDigit(field[i])) {
                System.arraycopy(field, i + 1, field, i, lenSrc - i - 1);
                // Steps back so that the byte just shifted into position i is checked as well.
                i--;
                lenSrc--;
            }

        return new String(field, 0, lenSrc, StandardCharsets.ISO_8859_1);
    }


    /**
     * The filtered text is converted with LUty.convDecimal and cast to int.
     */
    private int getFieldValue(int offset, int lenSrc) {
        return (int) LUty.convDecimal(getStringField(offset, lenSrc));
    }


    /**
     * The value is bounded with LCompare.plafond by 10^lenDst - 1 (99 for two digits) and
     * zero-padded to lenDst, so 5 with lenDst 2 becomes "05".
     */
    String getNumericField(int offset, int lenSrc, int lenDst) {
        int value = getFieldValue(offset, lenSrc);
        value = LCompare.plafond(value, (int) Math.pow(10, lenDst) - 1);
        return String.format("%0" + lenDst + "d", value);
    }


    // ###################################
    // # Méthode inhéritées
    // ###################################
    @Override
    boolean isTrameDebut(int b) {
        // Any byte may start a frame; frames are delimited by length alone.
        return true;
    }

    @Override
    boolean isTrameFin(int b) {
        // A frame is complete once FRAME_SIZE bytes have been buffered.
        return trmRec.length() >= FRAME_SIZE;
    }

    @Override
    byte[] getAckMessage(MessageMax srcMessage) {
        // Acknowledgement layout: bytes 0 to 3 hold the info id from the source frame, byte 4
        // holds ACK or NAK, byte 5 holds the time flag, and the remaining bytes stay zero.
        int OFF_INFO_ID = 0;
        int OFF_ACK_NAK = 4;
        int OFF_SET_TIME = 5;
        int OFF_TIME = 6;
        int SIZE_ACK = 18;
        byte ACK_ACK = 1;
        byte ACK_NAK = 2;
        byte[] trame = new byte[SIZE_ACK];

        // lecture de la trame source
        MessageMax msg = (srcMessage == null) ? lastMessage : srcMessage;
        VecteurByte trmSrc = (VecteurByte) msg.getParametre("PR_trameSrc");
        // Without the source frame, no acknowledgement is built and null is returned.
        if (trmSrc == null)
            return null;

        // complete les données deja connues
        System.arraycopy(trmSrc.get(OFF_INFO_ID + 2, 4), 0, trame, OFF_INFO_ID, 4);

        // positionne l'ACK
        trame[OFF_ACK_NAK] = (etatAck == EtatAck.NAK) ? ACK_NAK : ACK_ACK;

        // heure de l'acquit : par défaut = 0
        trame[OFF_SET_TIME] = 0;

        return trame;
    }

}
