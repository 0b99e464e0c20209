/*
 * Decodes frames received from an alarm transmitter into MessageMax objects and builds the text
 * reply to each one. getInfoMessages checks the frame and copies its body, which ends at the 0x11
 * byte, into dataDecod. decodAlarme reads the header fields, then builds one message per alarm
 * line and derives a code string for each according to the two-letter protocol code. getField
 * pulls out each value between a pair of marker characters and reads and writes the shared index
 * fields, so results depend on the order of calls. The etatDecode, etatRecep and etatAck states
 * set while decoding decide what getAckMessage replies.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProtoT2i extends ProtoAlarm {

    /**
     * SimpleDateFormat keeps parse state, so this instance, shared by all lines, is used under its
     * own lock.
     */
    static final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Opening frame that connect sends.
     */
    private static final String DEBUT_DE_COMM = "DEBUT DE COMM";
    /**
     * Transmission number which, together with code 191, marks a polling frame.
     */
    private static final String FRONTAL_T2I = "99999999";

    /**
     * Frame body; decodAlarme overwrites underscore zones in it.
     */
    private byte[] dataDecod;
    /**
     * Lower bound of the getField search; decodAlarme moves it to the start of the next alarm
     * line.
     */
    private int startIdx;
    /**
     * One past the terminator of the last field found by getField.
     */
    private int endIdx;
    /**
     * Upper bound of the getField search when above zero; zero or -1 means the whole buffer.
     */
    private int maxIdx;

    public ProtoT2i(Voie v) {
        super(v);
    }

    @Override
    public void connect() throws IOException {
        sendTrame(DEBUT_DE_COMM.getBytes(), TraceType.CONNECT);
    }

    @Override
    public List<MessageMax> getInfoMessages() throws ExceptionProtocole {

        // trmRec is the received frame buffer; frames shorter than 40 are rejected before any
        // fixed offset is read.
        if (trmRec.length() < 40) {
            throw new ExceptionProtoDecod("trop court (mini = 40 car.)");
        }

        int idxFin = trmRec.indexOf((byte) 0x11);
        if (idxFin == -1) {
            throw new ExceptionProtoDecod("manque fin");
        }
        // Copies the body between the first byte and the 0x11 marker.
        dataDecod = trmRec.get(1, idxFin - 1);
        return decodAlarme();
    }

    private List<MessageMax> decodAlarme() throws ExceptionProtocole {

        // Each frame starts searching from the beginning of the body.
        startIdx = 0;
        String ala, fin, typ, txt, fmt, codInf, usr;
        String prt, tra, app;
        List<MessageMax> tabMsg = new LinkedList<>();

        Date datFrt = null;
        try {
            // The 19 characters at offset 22 match the dd/MM/yyyy HH:mm:ss pattern; on failure
            // datFrt stays null and "dtf" is not set.
            String date = new String(dataDecod, 22, 19);
            synchronized (formatDate) {
                datFrt = formatDate.parse(date);
            }
        } catch (Exception ex) {
            // date vide ou impossible
        }
        // les zones entre '_' sont remplacees par des espaces
        boolean underscore = false;
        // The opening underscore and the text after it become spaces; the closing one is kept, so
        // "a_x_b" becomes "a  _b" and marker letters inside the zone are hidden from getField.
        for (int i = 0; i < dataDecod.length; i++) {
            if (dataDecod[i] == '_') {
                underscore = !underscore;
            }
            if (underscore) {
                dataDecod[i] = 32;
            }
        }
        // Header fields are searched from startIdx 0, so their order does not matter here.
        fmt = getField('<', '>');
        tra = getField('t', 'q');
        app = getField('k', 'l');
        txt = getField('m', 'n');
        prt = getField('z', 'w');
        ala = fin = typ = usr = null;
        if (fmt == null) {
            throw new ExceptionProtoDecod("Champ protocole manquant dans trame");
        }
        // Without a transaction number a single service message is returned and acknowledged.
        if (tra == null) {
            etatDecode = EtatDecode.OK;
            strDecod = "Trame de service - sans n° trans";
            etatRecep = EtatRecep.DIVERS;
            etatAck = EtatAck.ACK;
            MessageMax msg = factoryAlarme();
            tabMsg.add(msg);
            return tabMsg;
        }
        // Only the first message keeps its default acknowledgement; later ones get PR_ack set to
        // NUL.
        boolean oneAck = true;

        String codeFmt = fmt.substring(0, 2);
        boolean nextAla = true;
        // Only the SI and SU cases set nextAla again, so other codes make a single pass.
        while (nextAla) {

            nextAla = false;

            MessageMax msg = factoryAlarme();
            Donnees donnees = msg.getData();

            boolean end = false;
            switch (codeFmt) { // cherche les infos suivant le protocole

                case "SI": // alarme sia-r
                    // Clearing the bound lets the line type be found anywhere from startIdx; the
                    // scan below then limits ala and usr to the current line.
                    maxIdx = -1;
                    // recherche un debut de ligne apres la courante
                    typ = getField('s', 'r');
                    // With no further line, the loop ends at the check below, unless no message
                    // has been built yet.
                    if (typ == null) {
                        end = true;
                        break;
                    }
                    for (int i = endIdx; i < dataDecod.length; i++) {
                        if (dataDecod[i] == 's') {
                            // debut de ligne suivante trouve
                            maxIdx = i;
                            nextAla = true;
                            break;
                        }
                    }
                    ala = getField('m', 'n');
                    txt = null;
                    usr = getField('u', 'v');

                    break;

                case "SU": // alarme surtec
                    maxIdx = -1;
                    // recherche un debut de ligne apres la courante
                    int eDeb = endIdx;
                    ala = getField('a', 'b');
                    int eAla = endIdx;
                    endIdx = eDeb;
                    fin = getField('d', 'f');
                    int eFin = endIdx;
                    if (fin == null) {
                        endIdx = eAla;
                    }

                    if (ala == null && fin == null) {
                        // plus d'alarme, on sort
                        end = true;
                        break;
                    }
                    // For "a12b...d05f", eAla < eFin, so the end field is dropped and the scan
                    // below finds the 'd' as the next line, where the next pass reads "05".
                    if (ala != null && fin != null) {
                        // il y a une alarme et une fin d'alarme dans la meme trame (???)
                        // on ne conserve que la premiere
                        if (eAla < eFin) {
                            fin = null;
                            endIdx = eAla;
                        } else {
                            ala = null;
                        }
                    }
                    for (int i = endIdx; i < dataDecod.length; i++) {
                        if (dataDecod[i] == 'a' || dataDecod[i] == 'd') {
                            // debut de ligne suivante trouve
                            maxIdx = i;
                            nextAla = true;
                            break;
                        }
                    }
                    break;

                case "SE": // alarme serie
                // SE and unknown codes read all fields once over the whole range.
                default:
                    ala = getField('a', 'b');
                    fin = getField('d', 'f');
                    typ = getField('s', 'r');
                    usr = getField('u', 'v');
                    break;
            }
            // On the first pass a message is still built, even with empty fields.
            if (end && !tabMsg.isEmpty()) {
                break;
            }
            // The next pass searches from the start of the next line.
            startIdx = maxIdx;
            // A missing or non-numeric partition gives 0.
            if (prt == null) {
                prt = "00";
            }
            int numPrt = 0;
            try {
                numPrt = Integer.parseInt(prt);
            } catch (Exception ex) {
                // partition non numerique
            }

            // Without an alarm field the line is treated as an end of alarm.
            boolean alarme = (ala != null);
            String alaFin = alarme ? ala : fin;
            String zonStr = alaFin;
            // The zone comes from the alarm or end value if it starts with a digit, otherwise from
            // usr, otherwise 0; "12x" fails to parse and gives 0.
            if (LString.isEmpty(zonStr) || !Character.isDigit(zonStr.charAt(0))) {
                zonStr = usr;
            }
            if (zonStr == null) {
                zonStr = "0";
            }
            // The "00" default keeps the CESA substring below in range.
            if (alaFin == null) {
                alaFin = "00";
            }
            int numZon = 0;
            try {
                numZon = Integer.parseInt(zonStr);
            } catch (Exception ex) {
                // zone non numerique
            }
            Format format = null;
            codInf = null;
            switch (codeFmt) { // infos suivant le protocole

                case "CE": // alarme Cesa
                    format = Format.CESA;
                    // Padding keeps two characters: ala "5" becomes "005" and gives "105", while
                    // end "7" gives "207".
                    alaFin = "00" + alaFin;
                    codInf = String.format("%c%s", (alarme ? '1' : '2'), alaFin.substring(alaFin.length() - 2));
                    break;
                case "ID": // alarme Contact ID
                    format = Format.CONTACT_ID;
                    // typ = qualification
                    // cod = alarme/fin(1) + typ(3) + prt(2) + zon(3)
                    if (typ == null) {
                        break;
                    }
                    // Alarm, typ "130", partition 1, zone 5 gives "113001005"; %.3s truncates typ
                    // to three characters.
                    codInf = String.format("%c%.3s%02d%03d", (alarme ? '1' : '3'), typ, numPrt % 100, numZon % 1000);
                    break;
                case "MN": // alarme hisec
                    format = Format.HISEC;
                    // code millenium
                    // typ = 024 - defaut secteur,  025 - retour secteur
                    // usr = condition 001= batt, 005 = alim, 006 ligne physique

                    if (typ == null) {
                        break;
                    }
                    // A "025" return is coded as the end of "024", so zone 6 gives "2024006".
                    if (typ.equals("025")) {
                        alarme = false;
                        typ = "024";
                    }
                    if (numZon == 0 && usr != null) {
                        numZon = (int) LUty.convDecimal(usr);
                    }
                    codInf = String.format("%c%.3s%03d", (alarme ? '1' : '2'), typ, numZon % 1000);
                    break;
                case "SE": // alarme serie
                    format = Format.SERIEE;
                    // ala/fin = 1er car numerique = num zone, n° alarme
                    // alaFin = "MA" ou "TE" = batterie ou test
                    if (alaFin.length() != 2) {
                        break;
                    }
                    if (alaFin.equals("MA")) {
                        codInf = alarme ? "100" : "200";
                        break;
                    }
                    if (alaFin.equals("TE")) {
                        codInf = "300";
                        break;
                    }
                    // Alarm "03" gives zone 3 and "A03"; the same end value gives "F03".
                    codInf = String.format("%c%02d", (alarme ? 'A' : 'F'), numZon % 100);
                    break;
                case "SC": // alarme Scancom
                    format = Format.SCANCOM;
                    // ala/fin = 1er car numerique = num zone, n° alarme
                    codInf = String.format("%c%02d", (alarme ? '1' : '2'), numZon % 100);
                    break;
                case "SI": // alarme sia-r
                    format = Format.SIA_R;
                    // code = typ + prt (2 car) + zone/user (4 car)
                    if (typ == null) {
                        break;
                    }
                    // typ "BA", partition 1, zone 12 gives "BA010012".
                    codInf = String.format("%s%02d%04d", typ, numPrt % 100, numZon % 10000);
                    break;
                case "SU": // alarme surtec
                    format = Format.SURTEC;
                    // ala/fin = 1er car numerique = num zone, n° alarme
                    codInf = String.format("%c%02d", (alarme ? '1' : '2'), numZon % 100);
                    break;
                // format and codInf stay null, so the message is stored and the codInf == null
                // branch returns; a failed alert send is only logged.
                default:
                    try {
                        sendAlerte(voie.getAlerteFormatInconnu(), true, String.format("Code proto [%s] inconnu", codeFmt));
                    } catch (IOException ex) {
                        Ressources.log(ex);
                    }
            }

            donnees.setChamp("fmt", format);
            donnees.setChamp("cod", codInf);
            // Sequence number at fixed offset 5, four characters; line number at offset 16, two
            // characters, and a non-numeric line number is skipped.
            donnees.setChamp("seq", new String(dataDecod, 5, 4));
            if (datFrt != null) {
                donnees.setChamp("dtf", datFrt);
            }
            donnees.setChamp("not", tra);
            donnees.setChamp("app", app);
            donnees.setChamp("txt", txt);
            try {
                donnees.setChamp("lig", Integer.valueOf(new String(dataDecod, 16, 2)));
            } catch (NumberFormatException ex) {
                // pas de num. ligne
            }
            if (!oneAck) {
                msg.putParametre("PR_ack", EtatAck.NUL);
            }
            oneAck = false;
            tabMsg.add(msg);

            // The message is already in the list, and any lines after it are not decoded.
            if (codInf == null) {
                strDecod = "Trame de service - sans code info";
                etatDecode = EtatDecode.OK;
                etatRecep = EtatRecep.DIVERS;
                etatAck = EtatAck.ACK;
                return tabMsg;
            }
            // For example, a Scancom or Surtec alarm on zone 91 gives "191".
            if (tra.equals(FRONTAL_T2I) && codInf.equals("191")) {
                msg.putParametre("commande", "polling");
                etatDecode = EtatDecode.OK;
                etatRecep = EtatRecep.POLLING;
                etatAck = EtatAck.ACK;
                return tabMsg;
            }
        }
        etatDecode = EtatDecode.OK;
        etatRecep = EtatRecep.INFO;
        etatAck = EtatAck.ACK;

        return tabMsg;
    }

    private String getField(char deb, char fin) {

        // Bounds the search to the current alarm line when one is set.
        int max = maxIdx > 0 ? maxIdx : dataDecod.length;

        for (int i = startIdx; i < max; i++) {

            if (dataDecod[i] == deb) {
                // The value ends at the closing marker or at any byte below a space; bytes are
                // signed, so values from 0x80 up also end it. If neither appears before max, the
                // loop runs out and null is returned.
                for (int idxDeb = ++i; i < max; i++) {

                    if (dataDecod[i] == fin || dataDecod[i] < ' ') {
                        // Callers read endIdx to scan forward from the end of the field.
                        endIdx = i + 1;
                        String chaine = new String(dataDecod, idxDeb, i - idxDeb);
                        return chaine;
                    }
                }
            }
        }
        return null;
    }

    @Override
    boolean isTrameDebut(int b) {
        // A frame starts with 0x10 or '#'.
        return b == 0x10 || b == '#';
    }

    @Override
    boolean isTrameFin(int b) {
        int len = trmRec.length();
        // At least three bytes are required; the byte at len - 2 must be 0x11 and b must be 0x12.
        if (len < 3) {
            return false;
        }
        byte prev = trmRec.get(len - 2);
        return prev == 0x11 && b == 0x12;
    }

    @Override
    byte[] getAckMessage(MessageMax msg) {
        // The reply depends on etatAck from the last decode; any state other than ACK gives "NOK".
        if (etatAck != EtatAck.ACK) {
            return "NOK".getBytes();
        }
        return "OK".getBytes();
    }

}
