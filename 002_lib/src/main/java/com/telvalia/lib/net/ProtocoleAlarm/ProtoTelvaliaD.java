/*
 * Decodes and answers a text alarm protocol whose frames are STX, a data part, an optional ETX
 * followed by four hexadecimal CRC characters, and CR. isTrameDebut and isTrameFin frame reception
 * on STX and CR. getInfoMessages checks the frame and its CRC, keeps the data part in dataRec and
 * dispatches on its first byte, with decodAlarme reading tab-introduced name:value fields through
 * getFieldBytes. Decoded messages accumulate in tabMsg and lastMessage, which getAckMessage later
 * uses to build the reply frame with its own CRC over type and data.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LCrc16;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProtoTelvaliaD extends ProtoAlarm {

    /**
     * Field names as they appear in the data part, each introduced by a tab and followed by ':'
     * (see getDelimiteurChamp).
     */
    static class Dfields {

        static final String sequence = "seq";

        static final String numTra = "not";

        static final String datFrt = "dtf";

        static final String datMux = "dtm";

        static final String codInf = "cod";

        static final String libelle = "lib";

        static final String mesure = "mes";

        static final String proto = "pro";

        static final String format = "fmt";

        static final String ligne = "lig";

        static final String nbrFifo = "nbr";

        static final String geoloc = "geo";

        static final String levDoute = "ldd";

    }

    /**
     * One instance serves both the CRC check of received frames and the CRC of replies.
     */
    private final LCrc16 crc16 = new LCrc16(0xFFFF, 0xA001);

    /**
     * SimpleDateFormat is not thread-safe, so both uses below synchronize on this shared static
     * instance; it parses field dates and formats the polling reply date.
     */
    static final SimpleDateFormat formatDate = new SimpleDateFormat("yyMMddHHmmss");

    private MessageMax lastMessage;

    /**
     * getInfoMessages returns this same list, so a caller sees it cleared and refilled by the next
     * decode.
     */
    private final List<MessageMax> tabMsg = new LinkedList<>();

    /**
     * Data part between STX and ETX, or CR when there is no ETX; every field search runs over it.
     */
    private byte[] dataRec;                // Données de la trame reçue

    /**
     * Creates a new instance of ProtoTelvaliaD
     */
    public ProtoTelvaliaD(final Voie v) {
        super(v);
    }

    @Override
    protected List<MessageMax> getInfoMessages() throws ExceptionProtoDecod {

        // The debug index advances through the inner decode steps and is left at base plus 99 even
        // when decoding throws.
        int debug = getDebugIndex();
        try {
            getInfoMessages(debug);
        } finally {
            setDebugIndex(debug + 99);
        }

        // An empty list, as when a lower-case frame is ignored, is reported as null.
        return tabMsg.isEmpty() ? null : tabMsg;
    }

    protected void getInfoMessages(final int dbgIdx) throws ExceptionProtoDecod {
        setDebugIndex(dbgIdx + 10);

        lastMessage = null;
        tabMsg.clear();

        if (trmRec.length() < 3) {
            throw new ExceptionProtoDecod("trop court (mini = 3 car.)");
        }
        if (trmRec.get(0) != 0x02) {
            throw new ExceptionProtoDecod("manque début (STX)");
        }
        int idxFin = trmRec.indexOf((byte) 0x0D);
        if (idxFin == -1) {
            throw new ExceptionProtoDecod("manque fin (CR)");
        }

        int idxCrc = trmRec.indexOf((byte) 0x03);
        // Length excludes STX: STX "SP" CR gives idxFin 3, no ETX, len 2 and dataRec "SP".
        int len = (idxCrc != -1 ? idxCrc : idxFin) - 1;

        // récupérer les données et le CRC
        dataRec = trmRec.get(1, len);

        lastMessage = factoryAlarme();
        // The raw data part is kept on the message so getAckMessage can echo it.
        lastMessage.putParametre("PR_trameSrc",
                new VecteurByte(dataRec, LString.Charset1252)
        );

        setDebugIndex(dbgIdx + 20);

        // vérifier le CRC
        if (idxCrc != -1) {
            // Without ETX no CRC is checked; with it, ETX must sit exactly five bytes before CR,
            // leaving four CRC characters. The CRC covers the data part only and is compared as a
            // hexadecimal number, a non-hex value counting as a CRC error.
            if (idxCrc != idxFin - 5) {
                throw new ExceptionProtoDecod("CRC n'est pas de 4 caractères");
            }
            long crc = crc16.getValue(dataRec);
            String strCrc = new String(trmRec.get(idxCrc + 1, 4));
            try {
                if (crc != Integer.parseInt(strCrc, 16)) {
                    throw new ExceptionProtoDecod(String.format("Erreur de CRC (calc:%04X /reçu:%s)", crc, strCrc));
                }
            } catch (final NumberFormatException e) {
                throw new ExceptionProtoDecod(String.format("Erreur de CRC (calc:%04X /reçu:%s)", crc, strCrc));
            }
        }

        boolean unknownFunc = false;

        setDebugIndex(dbgIdx + 30);

        // recuperer le message Info (ne manque plus que les acq)
        switch (dataRec[0]) {
            // trame [nn]R
            case 'R':
                decodAlarme(lastMessage);
                break;

            // trame cmd
            case 'S':
                // renvoi d'une trame de polling (SPcr)
                if (dataRec[1] == 'P') {
                    lastMessage.setType(TypeMessage.COMMANDE);
                    lastMessage.putParametre("commande", "polling");
                    etatRecep = EtatRecep.POLLING;
                    etatAck = EtatAck.ACK;
                    break;
                }
                unknownFunc = true;
                break;

            // trame d'ACK (acq ou rep)
            case 'a':
                // An 'a' frame acknowledges something sent earlier; its state travels on the
                // message as PR_ack.
                lastMessage.setType(TypeMessage.ACQUITTEMENT);
                lastMessage.putParametre("PR_ack", EtatAck.ACK);
                break;

            // trames d'erreur
            case 'n':
            case 'f':
                // ne pas tenir compte des messages liés aux dommages collatéraux
                if (Character.isLowerCase(dataRec[1])) {
                    return;
                }
                lastMessage.setType(TypeMessage.ACQUITTEMENT);
                // 'n' maps to NAK and 'f' to UNKOWN.
                lastMessage.putParametre("PR_ack", dataRec[0] == 'n' ? EtatAck.NAK : EtatAck.UNKOWN);
                break;

            default:
                // Any other lower-case leading byte is ignored the same way; other unknown bytes
                // become errors below.
                if (Character.isLowerCase(dataRec[0])) {
                    return;
                }
                unknownFunc = true;
                break;
        }

        setDebugIndex(dbgIdx + 40);

        if (unknownFunc) {
            // Unknown functions are still returned, typed ERREUR.
            lastMessage.setType(TypeMessage.ERREUR);
            etatAck = EtatAck.UNKOWN;
        }
        // For an alarm with several codes, this last message follows the extra ones decodAlarme
        // already added, keeping code order.
        tabMsg.add(lastMessage);

        setDebugIndex(dbgIdx + 90);
    }

    /**
     * rempli le message avec les champs
     */
    private void decodAlarme(final MessageMax msg) throws ExceptionProtoDecod {

        // The not and cod fields are mandatory; all others are optional.
        if (getFieldBytes(Dfields.numTra) == null) {
            throw new ExceptionProtoDecod("Manque champ " + Dfields.numTra);
        }

        byte[] rechCod = getFieldBytes(Dfields.codInf);
        if (rechCod == null) {
            throw new ExceptionProtoDecod("Manque champ " + Dfields.codInf);
        }
        String codInf = new String(rechCod).trim();
        List<String> multCodes = new ArrayList<>();
        byte[] value = getFieldBytes(Dfields.format);

        // Format stays null when the fmt field is absent, not a number or an unlisted number; only
        // an unlisted number raises the unknown-format alert.
        Format fmt = null;
        if (value != null) {
            try {
                int numFmt = Integer.parseInt(new String(value).trim());

                // seuls les formats autorisés sont affectés
                switch (numFmt) {
                    case 2:
                        fmt = Format.CESA;
                        break;
                    case 3:
                        fmt = Format.CONTACT_ID;
                        break;
                    case 8:
                        fmt = Format.SIA_R;
                        if (codInf.length() == 7) {     // normalisation du SIA sur 8 car
                            // "BA01001" becomes "BA010001".
                            codInf = codInf.substring(0, 4) + '0' + codInf.substring(4);
                        }
                        break;
                    case 10:
                        fmt = Format.SURTEC;
                        break;
                    case 189:
                        fmt = Format.BELLEDONNE;
                        break;
                    case 190:
                        fmt = Format.SECOM3;
                        // découper les codes groupés par 4 caractères
                        if (codInf.charAt(0) != 'V') {
                            for (int idx = 0; idx + 4 <= codInf.length(); idx += 4) {
                                multCodes.add(codInf.substring(idx, idx + 4));
                            }
                        }
                        break;

                    default:
                        try {
                            sendAlerte(voie.getAlerteFormatInconnu(), true, String.format("Format inconnu (%d)", numFmt));
                        } catch (IOException e) {
                            Ressources.log(e);
                        }
                        break;
                }
            } catch (final NumberFormatException e) {
            }
        }
        // The dtf date is preferred; the dtm date is used when dtf is missing or unparsable.
        Date datFrt = getDate(Dfields.datFrt);
        Date datMux = getDate(Dfields.datMux);

        // toujours avoir au moins un message/code
        if (multCodes.isEmpty()) {
            multCodes.add(codInf);
        }

        // mettre les alarmes dans la liste
        for (int i = 0; i < multCodes.size(); i++) {
            final MessageMax curMsg;
            if (i < multCodes.size() - 1) {
                curMsg = factoryAlarme();
                tabMsg.add(curMsg);
            } else {
                curMsg = msg;
            }
            Donnees donnees = curMsg.getData();

            donnees.setChamp("dtf", datFrt != null ? datFrt : datMux);
            donnees.setChamp("fmt", fmt);

            // Ajouter les chaines de alarme
            addString(Dfields.sequence, donnees, "seq");
            addString(Dfields.numTra, donnees, "not");
            addString(Dfields.libelle, donnees, "txt");
            addString(Dfields.mesure, donnees, "mes");
            addString(Dfields.geoloc, donnees, "geo");
            addString(Dfields.levDoute, donnees, "ldd");
            addString(Dfields.proto, donnees, "pro");

            // Ajouter les entiers de l'alarme
            addInteger(Dfields.ligne, donnees, "lig");
            addInteger(Dfields.nbrFifo, donnees, "nbr");

            // Ajouter le code
            donnees.setChamp("cod", multCodes.get(i));
        }

        etatDecode = EtatDecode.OK;
        etatRecep = EtatRecep.INFO;
        etatAck = EtatAck.ACK;
    }

    /**
     * Copies the trimmed field only when present, leaving the target field unset otherwise.
     */
    private void addString(final String source, final Donnees donnees, final String dest) {
        String value = getFieldString(source);
        if (value != null) {
            donnees.setChamp(dest, value);
        }
    }

    /**
     * Renvoi la trame d'acquitement
     */
    @Override
    public byte[] getAckMessage(final MessageMax srcMessage) {

        MessageMax msg = (srcMessage == null ? lastMessage : srcMessage);
        byte typeAck = 'n';
        byte[] dataAck = new byte[0];

        // Without any message the reply is a bare 'a' when the state is ACK and 'n' otherwise,
        // with no data.
        if (msg == null) {
            if (etatAck == EtatAck.ACK) {
                typeAck = 'a';
            }
        } else {
            // ce sont que des cmd qui méritent une réponse
            if (msg.getType() != TypeMessage.COMMANDE) {
                return null;
            }

            // récupérer la trame source
            VecteurByte vect = (VecteurByte) msg.getParametre("PR_trameSrc");
            if (vect != null) {
                dataAck = vect.toArray();
            }

            // choisir le type de trame
            if (etatAck == EtatAck.UNKOWN) {
                typeAck = 'f';
            } else {
                String cmd = (String) msg.getParametre("commande");
                if ("polling".equals(cmd)) {
                    synchronized (formatDate) {
                        dataAck = String.format("SP\tdat:%s", formatDate.format(new Date())).getBytes();
                    }
                }

                if (etatAck == EtatAck.ACK) {
                    typeAck = 'a';
                }
            }
        }

        // construction de la trame
        // 1: <STX>
        // 1: type
        // n: data Ack
        // 1: <ETX>
        // 4: CRC
        // 1: <CR>
        byte[] trameRep = new byte[2 + dataAck.length + 1 + 4 + 1];
        int idx = 0;
        trameRep[idx++] = 0x02;
        trameRep[idx++] = typeAck;
        System.arraycopy(dataAck, 0, trameRep, idx, dataAck.length);
        idx += dataAck.length;

        // calcul du CRC
        String crc = String.format("%04X", (int) crc16.getValue(trameRep, 1, dataAck.length + 1));
        trameRep[idx++] = 0x03;
        System.arraycopy(crc.getBytes(), 0, trameRep, idx, 4);
        idx += 4;

        trameRep[idx] = 0x0D;
        return trameRep;

    }

    /**
     * Returns null for a missing field or a value the yyMMddHHmmss pattern cannot parse.
     */
    private Date getDate(final String source) {
        try {
            byte[] value = getFieldBytes(source);
            if (value == null) {
                return null;
            }
            synchronized (formatDate) {
                return formatDate.parse(new String(value));
            }
        } catch (final ParseException e) {
            return null;
        }
    }

    /**
     * Values that are not decimal integers are skipped silently.
     */
    private void addInteger(final String source, final Donnees donnees, final String dest) {
        byte[] value = getFieldBytes(source);
        if (value == null) {
            return;
        }

        try {
            donnees.setChamp(dest, Integer.valueOf(new String(value, StandardCharsets.ISO_8859_1)));
        } catch (final NumberFormatException e) {
        }
    }

    @Override
    boolean isTrameDebut(final int b) {
        return b == 0x02;
    }

    /**
     * Vérification de la fin de trame
     */
    @Override
    boolean isTrameFin(final int b) {
        return b == 0x0D;
    }

    /**
     * Trimmed field text, or null when the field is absent.
     */
    private String getFieldString(final String fld) {
        byte[] value = getFieldBytes(fld);
        return (value == null ? null : new String(value).trim());
    }

    /**
     * Finds the first "\tname:" in dataRec and returns the bytes up to the next control character
     * other than LF, or the end: "\tnot:1234\tcod:..." with not gives "1234". Null when the name
     * is absent.
     */
    private byte[] getFieldBytes(final String fld) {
        byte[] delim = getDelimiteurChamp(fld);
        int idx = LCompare.indexOfSubArray(dataRec, delim, 0);
        if (idx == -1) {
            return null;
        }
        idx += delim.length;
        int end;

        // lire jusqu'au prochain caractère de contrôle (sauf LF)
        for (end = idx; end < dataRec.length; ++end) {
            byte c = dataRec[end];
            if (c < 0x20 && c != 0x0A) {
                break;
            }
        }

        return Arrays.copyOfRange(dataRec, idx, end);
    }

    /**
     * Builds tab, name and ':'; "cod" gives "\tcod:".
     */
    byte[] getDelimiteurChamp(final String fld) {
        int len = fld.length();
        byte[] delim = new byte[len + 2];
        delim[0] = '\t';
        System.arraycopy(fld.getBytes(), 0, delim, 1, len);
        delim[len + 1] = ':';

        return delim;
    }
}
