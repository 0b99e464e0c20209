/*
 * Decodes and answers an alarm transmission protocol whose frames start with a transmitter
 * identifier of 8 or 10 characters, followed by a network byte, a message type and, for most
 * types, a length byte and data. isTrameFin decides when the receive buffer trmRec holds a whole
 * frame and records the identifier length in transLng. The offsets used by getInfoMessages and
 * getString are counted from transLng, so isTrameFin must have run on the same buffer before
 * decoding. getInfoMessages turns polling replies, ignored types and alarm frames into MessageMax
 * objects, building the event code according to the PROT option. getAckMessage and idleReception
 * build outgoing frames through generTrame, the latter sending a timed polling frame.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class ProtoF1Com extends ProtoAlarm {

    // Constants
    private static final int LNG_TRANS = 10;    // Longueur du transmetteur (trame longue)
    private static final int LNG_TRANS8 = 8;    // Longueur du transmetteur (trame courte)
    private static final int OFF_TYP = 12;
    private static final int OFF_LNG = 13;
    private static final int OFF_TYP8 = 10;
    private static final int OFF_LNG8 = 11;
    private static final int TO_POLL = 10 * 1000;   // Timeout dans l'attente d'un Polling

    // Definition des champs des messages
    private static final String DATA_NAK = "0";
    private static final String DATA_ACK = "1";

    // Definition des champs InfoConnect
    private static final byte NET_TCPIP = 'I';

    // Definition des champs InfoValid
    private static final byte NET_GSM = 'G';
    private static final byte NET_RTC = 'R';
    private static final byte NET_RNIS = 'N';

    // Definition des champs InfoEtat
    private static final byte NET_INTERNE = ' ';

    // Type Message (common Rx/Tx)
    private static final byte R_CONN_ACK = 0x05;    // Type Message en ACK
    private static final byte R_CONN_NAK = 0x06;    // Type Message en NAK
    private static final byte S_DECONN = 0x07;      // Déconnexion (Rx ou Tx)
    private static final byte R_DECONN = 0x08;      // Déconexion Panne
    private static final byte R_CONN_SIT = 0x09;    // Type Message en Position
    private static final byte R_INFO = 0x10;        // Message d'Information
    private static final byte S_INFO = 0x11;        // Acquittement de message d'Information
    private static final byte S_POLLING = 0x12;     // Message de Polling
    private static final byte R_POLLING = 0x13;     // Acq polling
    private static final byte S_TELEC = 0x14;       // Message de Telecdeclenche
    private static final byte S_ECOUTE = 0x15;      // Message de Ecoute
    private static final byte S_DTMF = 0x16;        // Message de Envoi DTMF
    private static final byte R_INFO2 = 0x17;       // Message d'Information

    /**
     * Types listed here carry no length byte or data, so isTrameFin treats the frame as complete
     * as soon as one of them is at the type position.
     */
    private static final byte[] REC_NO_DATA = {R_CONN_ACK, R_CONN_NAK, R_DECONN, R_CONN_SIT};

    // protocoles possibles
    private static final String P_GENERE = "gen";
    private static final String P_CONTACT = "CONTACT-ID";
    private static final String P_SIA = "SIA";
    private static final String P_BMS = "BMS";
    private static final String P_BIOTEL = "BIOTEL";
    private static final String P_AMPHITEC = "AMPHITECH ATM";
    private static final String P_SURTEC = "SURTEC";
    private static final String P_CESA = "CESA";
    private static final String P_CESA_ASC = "CESA ASC";
    private static final String P_SERVITEL = "SERVITEL";
    private static final String P_AETA = "AETA";
    private static final String P_STRATEL = "STRATEL";

    private MessageMax lastMessage;
    /**
     * Set by isTrameFin to 8 or 10: the network byte sits at transLng, the type at transLng + 1,
     * the length at transLng + 2 and data from transLng + 3.
     */
    private int transLng;               // Longueur de la trasnmission recue
    /**
     * Period timer checked by idleReception to decide when a polling frame is due.
     */
    private final LTimeout envoiPolling;

    /**
     * Initialisation du protocole
     */
    public ProtoF1Com(final Voie v) {
        super(v);
        long polling = LUty.convDecimal(v.getParametre("polling"));
        // The polling parameter, in seconds, is bounded by LCompare.bornes to 10..300: a setting
        // of 3 gives 10, 600 gives 300, and 60 stays 60.
        polling = LCompare.bornes(10L, polling, 5 * 60L).longValue();
        envoiPolling = new LTimeout(polling * 1000L);
        // A 2-second value is forced on the timer right after it is created with the full period.
        envoiPolling.force(2 * 1000L);
    }

    @Override
    protected List<MessageMax> getInfoMessages() throws ExceptionProtoDecod {

        List<MessageMax> tabMsg = new LinkedList<>();
        lastMessage = factoryAlarme();
        Donnees donnees = lastMessage.getData();

        // re-récupérer les infos
        int i;
        // Skips leading padding (any non-letter, non-digit) of the identifier field; if the whole
        // field is padding the identifier becomes "0".
        for (i = 0; i < transLng; i++) {
            if (Character.isLetterOrDigit(trmRec.get(i))) {
                break;
            }
        }
        String traNot = i < transLng ? String.valueOf(trmRec.subSequence(i, transLng)) : "0";
        // The type follows the network byte, e.g. at index 9 with an 8-character identifier.
        byte type = trmRec.get(transLng + 1);

        // Polling
        if (type == R_POLLING) {
            tabMsg.add(setMessage(lastMessage, "polling", EtatRecep.POLLING, EtatAck.NUL));
            return tabMsg;
        }

        // Alarme envoyée par l'esclave
        if (!(type == R_INFO || type == R_INFO2)) {
            strDecod = String.format("Type msg ignoré (%02X)", type);
            tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
            return tabMsg;
        }

        // Décodage de l'alarme
        if (trmRec.length() < transLng + 19) {
            throw new ExceptionProtoDecod(String.format("Trame trop courte (mini:%d /reçu:%d)", transLng + 19, trmRec.length()));
        }

        // récupérer les options
        String options = String.valueOf(trmRec.subSequence(transLng + 20, trmRec.length()));

        // récupérer le codeEvénement de l'Esclave
        String codInf = "";
        // alaEsi is a single state character, codEsi the six event characters after it, and zonEsi
        // reads the last four of those six as a decimal number.
        byte alaEsi = trmRec.get(transLng + 12);
        String codEsi = getString(13, 6);
        int zonEsi = (int) LUty.convDecimal(getString(15, 4));

        // Récupère le type de format
        String proto = getOptionValue(options, "PROT");
        if (proto == null) {
            proto = P_GENERE;
        }
        // The AT option forces the generic format whatever PROT says; a missing PROT falls back to
        // it as well.
        if (getOptionValue(options, "AT") != null) {
            proto = P_GENERE;
        }

        boolean convert123 = false;
        boolean convertAF = false;
        boolean convertSia = false;

        // récupérer la partition
        String part = getOptionValue(options, "PARTITION");
        // Partition is two decimal digits, defaulting to "00"; PARTITION=3 gives "03".
        part = (part == null ? "00" : String.format("%02d", LUty.convDecimal(part)));

        // récupérer la zone
        String zone = getOptionValue(options, "ZONE");
        int numZone = (int) LUty.convDecimal(zone);

        // récupérer l'utilisateur
        String user = getOptionValue(options, "USER");
        int numUser = (int) LUty.convDecimal(user);

        // When only one of zone and user is non-zero the sum picks it (zone 0, user 5 give 5);
        // when both are set the zone wins (3 and 5 give 3).
        int zoneUser = (numZone == 0 || numUser == 0 ? numZone + numUser : numZone);

        Format format;
        // CONTACT-ID, BMS/BIOTEL and the generic case build codInf here; the other cases only set
        // a flag handled after the switch, and unknown PROT values fall to DIVERS.
        switch (proto) {
            case P_CONTACT:
                format = Format.CONTACT_ID;
                // Qualifier is 3 when alaEsi is '2' and 1 otherwise, then three event characters,
                // the partition and a three-digit zone: '2', "130", "01" and zoneUser 1234 give
                // "313001234".
                String code = (alaEsi == '2' ? "3" : "1");
                codInf = code + getString(16, 3)
                        + part
                        + String.format("%03d", zoneUser % 1000);
                break;

            case P_SIA:
                format = Format.SIA_R;
                convertSia = true;
                break;

            case P_BMS:
            case P_BIOTEL:
                format = Format.BIOTEL;
                // Keeps the last four event characters.
                codInf = codEsi.substring(2);
                break;

            case P_CESA:
                format = Format.CESA;
                convert123 = true;
                break;

            case P_SURTEC:
                format = Format.SURTEC;
                convert123 = true;
                break;

            case P_AETA:
                format = Format.AETA;
                convertAF = true;
                break;
            case P_STRATEL:
                format = Format.STRATEL;
                convertAF = true;
                break;
            case P_GENERE:
                format = Format.F1COM;
                // Generic code is the state character followed by the six event characters, unless
                // replaced below.
                codInf = (char) alaEsi + codEsi;

                // Ecouté secrète
                String esiInf = getString(13, 6);
                // The event text ECOUTE maps alaEsi '0' and '2' to the two FormatSystem listen
                // codes; other states keep the generic code.
                if (esiInf.equals("ECOUTE")) {
                    if (alaEsi == '0') {
                        codInf = FormatSystem.getCodeEcoute(true, null);
                    } else if (alaEsi == '2') {
                        codInf = FormatSystem.getCodeEcoute(false, null);
                    }
                }

                // normalement AT ou \RECORD\
                if ("1RECORD/1000170".contains(codInf)) {
                    codInf = FormatSystem.getCodeEnreg(true, null);
                }

                // The ENREGISTREMENT option is stored as the mes field.
                donnees.setChamp("mes", getOptionValue(options, "ENREGISTREMENT"));
                break;
            default:
                format = Format.DIVERS;
                convert123 = true;
                break;

        }
        if (convert123) {
            // State character plus the last two event characters: '1' and "30" give "130".
            codInf = (char) alaEsi + getString(17, 2);
        }
        if (convertAF) {
            // Same two characters prefixed by F when alaEsi is '2' and by A otherwise.
            codInf = (alaEsi == '2' ? 'F' : 'A') + getString(17, 2);
        }

        if (convertSia) {
            // The SIA code uses the first two event characters as function, the ZONE option modulo
            // 100 as partition and zonEsi as a four-digit zone.
            String func = getString(13, 2);

            zoneUser = zonEsi;
            String zprt = getOptionValue(options, "ZONE");
            part = String.format("%02d", LUty.convDecimal(zprt) % 100);

            // A function that is not two upper-case letters is replaced by an ETAT option of
            // exactly two characters; if that ETAT is not upper-case either, the frame is returned
            // as an acknowledged divers message. Any other ETAT leaves the function as read.
            if (!(Character.isUpperCase(func.charAt(0)) && Character.isUpperCase(func.charAt(1)))) {
                String etat = getOptionValue(options, "ETAT");
                if (etat != null && etat.length() == 2) {
                    if (!(Character.isUpperCase(etat.charAt(0)) && Character.isUpperCase(etat.charAt(1)))) {
                        tabMsg.add(setMessage(lastMessage, "divers", EtatRecep.DIVERS, EtatAck.ACK));
                        return tabMsg;
                    }
                    func = etat;
                }
            }

            // Function "BA", ZONE option 12 and zonEsi 7 give "BA120007".
            codInf = func + part
                    + String.format("%04d", zoneUser % 10000);
        }

        // Compléter les infos
        if (traNot.contains("FRONTAL")) {
            traNot = getVoie().getTransAlertes();
        }
        // Spaces anywhere in the code become zeros, so padded event characters read as '0'.
        codInf = codInf.replaceAll(" ", "0");

        donnees.setChamp("not", traNot);
        donnees.setChamp("cod", codInf);
        donnees.setChamp("fmt", format);
        donnees.setChamp("txt", getOptionValue(options, "TEXT"));
        donnees.setChamp("app", getOptionValue(options, "APPELANT"));
        donnees.setChamp("sda", getOptionValue(options, "SDA"));

        // getAckMessage answers only when etatAck is ACK or NAK.
        etatRecep = EtatRecep.INFO;
        etatAck = EtatAck.ACK;

        tabMsg.add(lastMessage);

        return tabMsg;
    }

    /**
     * Finds the first "#KEY=" and returns the text up to the next '#', control character or end,
     * or null when the key is absent: "#PROT=SIA#ZONE=12" with key ZONE gives "12".
     */
    private String getOptionValue(String trame, String key) {
        key = String.format("#%s=", key);
        int offset = trame.indexOf(key);
        if (offset < 0) {
            return null;
        }
        offset += key.length();

        int end;
        for (end = offset; end < trame.length(); end++) {
            char c = trame.charAt(end);
            if (c < 0x20 || c == '#') {
                break;
            }
        }
        return trame.substring(offset, end);
    }

    @Override
    public byte[] getAckMessage(final MessageMax srcMessage) {

        // POLLING, DIVERS and UNKOWN states get no reply.
        if (!(etatAck == EtatAck.ACK || etatAck == EtatAck.NAK)) {
            return null;
        }

        MessageMax msg = (srcMessage == null ? lastMessage : srcMessage);
        // The 8- or 10-character layout is decided again from the current receive buffer, with the
        // same range test as isTrameFin.
        byte type8 = trmRec.get(LNG_TRANS8 + 1);
        boolean trans8 = LCompare.isCreneau(R_CONN_ACK, type8, R_INFO2);
        String traNot = "";
        byte res = NET_INTERNE;

        // regarder si les transmission sont en 8 ou 10 car
        VecteurByte trmSrc = (VecteurByte) msg.getParametre("PR_trameSrc");
        // Identifier and network byte come from the message's PR_trameSrc parameter; with a
        // 10-character identifier its first two characters are dropped to keep eight. Without the
        // parameter the identifier stays empty and the network byte NET_INTERNE.
        if (trmSrc != null) {
            // récup identificateur trans et res
            traNot = new String(trmSrc.get(trans8 ? 0 : 2, LNG_TRANS8));
            res = trmSrc.get(trans8 ? LNG_TRANS8 : LNG_TRANS);
        }

        // Reply is an S_INFO frame whose data is "1" for ACK and "0" for NAK.
        return generTrame(traNot, res, S_INFO, (etatAck == EtatAck.ACK ? DATA_ACK : DATA_NAK)).getBytes();
    }

    //===============================================================
    // Actions Protocole
    //===============================================================
    @Override
    boolean isTrameDebut(final int b) {
        // Every byte may start a frame; completeness is decided only by isTrameFin.
        return true;
    }

    /**
     * Verifie si la trame est arrivée en entier
     */
    @Override
    boolean isTrameFin(final int b) {
        int len = trmRec.length();

        // Fewer than ten bytes cannot yet hold the type byte of either layout.
        if (len < LNG_TRANS) {
            return false;
        }
        // transmetteur, réseau, type, longueur, données
        byte type8 = trmRec.get(LNG_TRANS8 + 1);

        // transmetteur sur 8 caractères
        if (LCompare.isCreneau(R_CONN_ACK, type8, R_INFO2)) {
            transLng = LNG_TRANS8;
            for (byte cmp : REC_NO_DATA) {
                if (cmp == type8) {
                    return true;
                }
            }
            return (len < LNG_TRANS8 + 3 ? false : len >= LNG_TRANS8 + 3 + getInt(LNG_TRANS8 + 2));
        }

        // Otherwise the identifier has 10 characters: type at index 11, length at index 12, data
        // from index 13.
        if (len < LNG_TRANS + 2) {
            return false;
        }
        transLng = LNG_TRANS;
        byte type = trmRec.get(LNG_TRANS + 1);

        // transmetteur sur 10 caractères
        for (byte cmp : REC_NO_DATA) {
            if (cmp == type) {
                return true;
            }
        }
        return (len < LNG_TRANS + 3 ? false : len >= LNG_TRANS + 3 + getInt(LNG_TRANS + 2));
    }

    private int getInt(final int idx) {
        // Masking gives 0..255, so a length byte above 0x7F is not read as negative.
        return trmRec.get(idx) & 0xFF;        // safe (Byte>>Int)
    }

    private String getString(final int offset, final int len) {
        // Offsets are relative to the end of the identifier, so the same offsets serve both
        // layouts.
        return new String(trmRec.get(transLng + offset, len));
    }

    /**
     * Test périodiquement la connexion si rien ne se passe
     */
    @Override
    protected void idleReception() throws IOException {
        if (!envoiPolling.isPeriod()) {
            return;
        }
        Calendar cal = new GregorianCalendar();
        // Data is day of year on three digits, then hour, minute and second: day 45 at 09:05:07
        // gives "045090507".
        String datim = String.format("%03d%02d%02d%02d",
                cal.get(Calendar.DAY_OF_YEAR),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
        );

        // A null identifier is padded by generTrame to eight zeros.
        String trame = generTrame(null, NET_INTERNE, S_POLLING, datim);
        sendTrame(trame.getBytes(), TraceType.SCRUTATION);
    }

    /**
     * Génère une trame F1Com
     *
     * @param not identificateur de la transmision recue. si absent = 0
     * @param res identificateur de réseau recu (tcp/ip ou gsm)
     * @param typ de trame
     * @param data data à envoyer
     * @return trame générée
     */
    public String generTrame(String not, final byte res, final byte typ, final String data) {
        StringBuilder trame = new StringBuilder();
        // identificateur sur 8 caractères, complété par des 0
        if (not != null) {
            int lenNot = not.length();
            if (lenNot < 8) {
                trame.append("00000000".substring(lenNot) + not);
            } else {
                trame.append(not.substring(lenNot - 8));
            }
        } else {
            trame.append("00000000");
        }
        trame.append((char) res);
        trame.append((char) typ);
        // The length is written as a single character; empty data gives a frame of identifier,
        // network and type only, with no length byte.
        if (data.length() > 0) {
            trame.append((char) data.length());
            trame.append(data);
        }
        return trame.toString();
    }
}
