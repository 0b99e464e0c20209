/*
 * Decodes and acknowledges alarm-receiver frames arriving on a Voie, which start with LF and end
 * with CR. getInfoMessages checks a hex CRC and a hex length, takes the sequence, line, account
 * and data fields, and picks a decoder from the format byte to turn the data into one MessageMax
 * per event code. getAckMessage builds the reply from the same frame and adds a time-set command
 * on one polling reply a day. State is kept between frames: the last frame for acknowledgement, a
 * pending caller ID, and the time-send flag. The "proto-spec" parameter controls per-format
 * account prefixes and whether 'O' SIA alarms are accepted.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LCrc16;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtoBosch extends ProtoAlarm {
	
	public static final String PREF_SIA = "SIA";
	public static final String PREF_CESA = "CESA";
	public static final String PREF_CID = "CID";
	/**
	 * Matched case-insensitively against one "proto-spec" entry; any other entry must look like
	 * "CESA=X".
	 */
	public static final String ALARM_O = "Old";
    	
	/**
	 * One CRC instance is used both to check incoming frames and to sign replies, so both sides
	 * use the same parameters.
	 */
	private final LCrc16 crc16 = new LCrc16(0, 0xa001);
	/**
	 * Set by a caller-ID frame and attached as "app" to the first message of the next decoded
	 * alarm frame, then cleared.
	 */
	private String callerID = null;
	/**
	 * Kept so that getAckMessage can answer when it gets no message, or one without "PR_trameSrc".
	 */
	private byte[] lastTrame;
	/**
	 * Armed by any polling reply outside the 10:00–10:01 window and cleared inside it, so the time
	 * goes out only once per window.
	 */
	private boolean sendTime;
	private boolean oldAlarms = false; 
	/**
	 * Format to one-letter account prefix, filled only from "proto-spec" entries such as "CID=K",
	 * which turns account 1234 into K1234 for Contact ID.
	 */
	private final HashMap<Format, String> mapXcodif = new HashMap<>();
		
	public ProtoBosch(Voie v) {
		super(v);
		sendTime = false;
		
		String protoSpec = v.getParametre("proto-spec");
		if (protoSpec == null)
			return;
		
		// The prefix group is a single uppercase letter; "CID=KK" or a lowercase name does not
		// match and is ignored.
		Pattern pattern = Pattern.compile("([A-Z]+)=([A-Z])");
		String[] params = protoSpec.split(",");
		for (String prm : params){
            if (prm.equalsIgnoreCase(ALARM_O)){
                    oldAlarms = true;
                    writeLog(TraceType.DIVERS, "--- Alarmes Old 'O' traitées");
            }
            else {
                    Matcher match = pattern.matcher(prm.trim());
                    if (match.matches()) {
                            String strFmt = match.group(1);
                            String prefixe = match.group(2);
                            Format format = null;
                            if (strFmt.equals(PREF_CESA))
                                    format = Format.CESA;
                            else if (strFmt.equals(PREF_CID))
                                    format = Format.CONTACT_ID;
                            else if (strFmt.equals(PREF_SIA))
                                    format = Format.SIA_R;
                            // Names other than SIA, CESA and CID leave format null and are
                            // dropped.
                            if (format != null){
                                    mapXcodif.put(format, prefixe);
                                    writeLog(TraceType.DIVERS, String.format("--- Préfixe format %s : %s", format.getLibelle(), prefixe));
                            }
                    }            		
            }
		}
	}

	/**
	 * Layout: LF, CRC (4 hex), length (2 hex), format byte at 7, sequence at 8–11, line at 14–15,
	 * '[' at 16, optional '#', account, optional '|' then data, ']', and CR last.
	 */
	@Override
	protected java.util.List<MessageMax> getInfoMessages() throws ExceptionProtocole {
		List<MessageMax> tabMsg = new LinkedList<MessageMax>();
		
		byte[] trame = trmRec.toArray();
		lastTrame = trame;
		
		if (trmRec.length() < 17 )
			throw new ExceptionProtoDecod("trop court (mini = 17 car.)");
		
		if (trame[0] != 0x0A)
			throw new ExceptionProtoDecod("manque début (LF)");
		
		if (trame[trame.length-1] != 0x0D)
			throw new ExceptionProtoDecod("manque fin (CR)");
		
		// With start 7 and count L-8 for a frame of L bytes, the check covers the format byte
		// through the byte before CR; a bad or non-hex CRC text gives the same error.
		long crc = crc16.getValue(trame,  7,  trmRec.length() - 6 - 2);
		String strCrc = new String(trame, 1, 4);
		try {
			if (crc != Integer.parseInt(strCrc, 16))
				throw new ExceptionProtoDecod(String.format("Erreur de CRC (calc:%04X /reçu:%s)", crc, strCrc));			
		} catch (NumberFormatException e) {
			throw new ExceptionProtoDecod(String.format("Erreur de CRC (calc:%04X /reçu:%s)", crc, strCrc));
		}
		
		String strLen = new String(trame, 5, 2);
		// The declared length counts the same span: L minus LF, CRC, length field and CR, so a
		// 17-byte frame must carry "09".
		int lenTrm = trame.length-1-4-2-1;
		try {
			if (lenTrm != Integer.parseInt(strLen, 16))
				throw new ExceptionProtoDecod(String.format("Erreur de longueur (calc:%X /reçu:%s)", lenTrm, strLen));
		} catch (NumberFormatException e) {
			throw new ExceptionProtoDecod(String.format("Erreur de longueur (calc:%X /reçu:%s)", lenTrm, strLen));
		}
		
		String numSequ = new String(trame, 8, 4);
		String ligne = new String(trame, 14, 2);
		
		if (trame[16] != '[')
			throw new ExceptionProtoDecod("Manque [");
		
		int offTra = 17;
		if (trame[offTra] == '#')
			offTra++;
		
		int offEnd = offTra;
		int offDat = -1;
		
		// The last '|' before ']' marks the start of the data; without one, offDat stays -1.
		while (offEnd < trame.length) {
			if (trame[offEnd] == '|')
				offDat = offEnd+1;
			if (trame[offEnd] == ']')
				break;
			offEnd++;
		}
		if (offEnd >= trame.length)
			throw new ExceptionProtoDecod("Manque ] fin de données");
		
		// A non-numeric line field is stored as null rather than failing the frame.
		Integer numLine = null;
		try{
			numLine = Integer.parseInt(ligne);
		}catch (NumberFormatException e){
			numLine = null;
		}
		
		byte fmtCode = trame[7];
		int offTraEnd = (offDat != -1) ? offDat - 1 : offEnd;
		String numTra = new String(trame, offTra, offTraEnd - offTra);
		// A caller-ID or SIA frame ('\t') with account 0 uses the Voie's default alert account.
		if ((LUty.convExactNumber(numTra) == 0) && (fmtCode == '\t'))
			numTra = getBoschTrans();
		
		// Without a '|' the whole bracket content is treated as data and the default account is
		// used.
		if (offDat == -1){
			numTra = getBoschTrans();
			offDat = offTra;
		}
		
		String datas = new String(trame, offDat, offEnd - offDat);
		if (fmtCode == '\t'){
			// callerID
			if (offEnd == offTra){
				tabMsg.add(setMessage(factoryAlarme(), "polling", EtatRecep.POLLING, EtatAck.ACK));
				return tabMsg;
			}else if (trame[offDat] == '&'){
				callerID = datas.substring(1);
				strDecod = String.format("CallerID [%s]", callerID);
				etatRecep = EtatRecep.INFO;
				etatAck = EtatAck.ACK;
				MessageMax msg = factoryAlarme();
				Donnees donnees = msg.getData();
				donnees.setChamp("seq", numSequ);
				donnees.setChamp("lig", numLine);
				donnees.setChamp("not", callerID);
				donnees.setChamp("cod", "101");
				donnees.setChamp("fmt", Format.PTI);
				tabMsg.add(msg);
				return tabMsg;
			}
		}
		
		if (offDat >= trame.length)
			throw new ExceptionProtoDecod("Manque séparateur N°Trans | Données");
		
		int lenDat = offEnd - offDat;
		List<CodMes> codInf = new ArrayList<CodMes>();
		Format format = null;
		
		switch (fmtCode) {
		case 'a': // Contact ID 
			format = Format.CONTACT_ID;
			// Skips the first two data characters and reads a 9-character Contact ID code.
			codInf.add(new CodMes(new String(trame, offDat+2, 9)));
			break;
			
		case '\t': // SIA
		case 'Z':
		case 'S':
			// Only 'N' events are decoded, plus 'O' when "Old" was configured; any other leading
			// letter gives an acknowledged "divers" message.
			if ((trame[offDat] == 'N') || (oldAlarms && (trame[offDat] == 'O'))){ 
				codInf.addAll(decodeSia(new String(trame, offDat+1, lenDat-1)));
				format = Format.SIA_R;
				break;
			}
			strDecod = "Alarme SIA != 'N'";
			etatRecep = EtatRecep.DIVERS;
			etatAck = EtatAck.ACK;
			tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.ACK));
			return tabMsg;
			
		case 'd': // SCANCOM
			format = Format.SCANCOM;
			codInf.add(new CodMes(new String(trame, offDat, 3)));
			break;
		case 'f':
			// An account ending in "18" with data like "1130 0003 5" is Contact ID sent in
			// hexadecimal form; otherwise the data is read as Ademco.
			if ((numTra.length() > 2)
					&& (numTra.endsWith("18"))
					&& (datas.matches("^[13][1-6]\\d\\d \\d{4} [0-9A-F]$"))
					&& (datas.contains("0"))) { // Contact ID hexa
				format = Format.CONTACT_ID;
				numTra = numTra.substring(0, numTra.length()-2);
				String code = datas.replaceAll(" ", "");
				// "113000035" becomes "113000" + "0" + "03" = "113000003", and account "123418"
				// becomes "1234".
				codInf.add(new CodMes(code.substring(0,6) + "0" + code.substring(6, 8)));
			} else {
				format = Format.ADEMCO;
				decodeAdemco(datas, codInf);
			}
			break;
		case 'k': // CESA
			format = Format.CESA;
			codInf.add(new CodMes(new String(trame, offDat, 3)));
			break;
		case 'l': // SERIEE
			format = Format.SERIEE;
			decodeSeriee(datas, codInf);
			break;

		default:
			strDecod = String.format("Code format inconnu (%c-0x%02X)", fmtCode, fmtCode);
			// An unknown format with a nonzero account still yields one DIVERS message; the format
			// byte is only kept in the code if it lies in '0'..'z'.
			if (LUty.convExactNumber(numTra) > 0) {
				format = Format.DIVERS;
				String fmt = (fmtCode >= '0') && (fmtCode <= 'z') ? new String(new byte[] {fmtCode}) : ""; 
				codInf.add(new CodMes(FormatSystem.getCodeFormatInconnu(fmt)));
			} else {
				try {
					sendAlerte(voie.getAlerteFormatInconnu(), true, strDecod);
				} catch (IOException e) {
					Ressources.log(e);
				}
				tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
				return tabMsg;
			}
		}
		
		// Reached when no decoder produced any code, for example SIA data with no uppercase event
		// pair.
		if (codInf.isEmpty()) {
			tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
			return tabMsg;
		}
		
		// The prefix is added after every decoder has run, so the "18" trimming above happens
		// before it.
		String prefixe = mapXcodif.get(format);
		if (prefixe != null)
			numTra = prefixe + numTra;
		
		etatRecep = EtatRecep.INFO;
		etatAck = EtatAck.ACK;
		// Only the first message of a frame keeps the acknowledgement; later ones carry PR_ack NUL
		// so one frame gets one reply.
		boolean oneAck = true;
		
		for (CodMes cd : codInf) {
			MessageMax msg = factoryAlarme();
			// An empty code makes the message a "divers" command while still carrying the fields.
			if (cd.cod.length() <= 0){
				msg.putParametre("commande", "divers");
			}
			
			Donnees donnees = msg.getData();
			donnees.setChamp("seq", numSequ);
			donnees.setChamp("lig", numLine);
			donnees.setChamp("not", numTra);
			donnees.setChamp("cod", cd.cod);
			donnees.setChamp("fmt", format);
			if (!cd.mes.isEmpty())
				donnees.setChamp("mes", cd.mes);
			if (callerID != null){
				donnees.setChamp("app", callerID);
				callerID = null;
			}
			
			if (!oneAck)
				msg.putParametre("PR_ack", EtatAck.NUL);
			oneAck = false;
			tabMsg.add(msg);
		}
		
		return tabMsg;
	}

	/**
	 * Replies only when the last decoding set ACK or UNKOWN; the reply mirrors the incoming layout
	 * with '\t' at byte 7.
	 */
	@Override
	byte[] getAckMessage(MessageMax ack) {
				
		if ((etatAck != EtatAck.ACK) && (etatAck != EtatAck.UNKOWN))
			return null;
		
		byte trame[];
		boolean polling = false;
		if (ack == null) {
			trame = lastTrame;
		}else{
			VecteurByte vect = (VecteurByte) ack.getParametre("PR_trameSrc");
			trame = (vect == null) ? lastTrame : vect.toArray();
			String cleCmd = (String)ack.getParametre("commande");
			if (cleCmd.equals("polling"))
				polling = true;
		}
		
		// Bytes 8–15 are the sequence plus the two following bytes and the line, echoed back so
		// the sender can match the reply.
		String source = new String(trame, 8, 8);
		String commande = "";
		if (polling){
			Calendar cal = new GregorianCalendar();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// envoi de l'heure une seule fois entre 10h00 et 10h01
			if ((hour == 10) && (min < 2)){				
				// At 10:00 with sendTime armed, the command is "CST1000"; the flag starts false,
				// so a first poll inside the window after startup sends nothing.
				if (sendTime)
					commande = String.format("CST%02d%02d", hour, min);
				sendTime = false;
				
			}else
				sendTime = true;				
		}
		
		String reponse = String.format("\t%s[%s]", source, commande);
		long crc = crc16.getValue(reponse.getBytes());
		// The CRC and the two-hex length both cover the reply text, e.g. "\t" + 8 chars + "[]"
		// gives length 0B.
		String ackTrame = String.format("\n%04X%02X%s\r", crc, reponse.length(), reponse);
		
		return ackTrame.getBytes();
	}

	@Override
	boolean isTrameDebut(int b) {
		return (b == 0x0A);
	}

	@Override
	boolean isTrameFin(int b) {
		return (b == 0x0D);
	}
	
	/**
	 * Walks the SIA text two characters at a time: "ri" sets the partition, "pi" a zone modifier,
	 * "id" a user modifier, and each uppercase pair is an event whose digits are the point.
	 */
	private List<CodMes> decodeSia(String sia) {
		List<CodMes> codes = new ArrayList<CodMes>();
		
		int idx;
		int numPart = 0;
		int modZone = 0;
		int modUser = 0;
		for (idx=0 ; idx<sia.length()-1 ; idx++) {
			char c1 = sia.charAt(idx);
			char c2 = sia.charAt(idx+1);
			// After the jump, getValue reads the digits but idx is not moved past them; digit
			// pairs never match any branch, so the loop just passes over them.
			if ((c1 == 'r') && (c2 == 'i')) {
				idx += 2;
				numPart = getValue(sia, idx);
				
			} else if ((c1 == 'p') && (c2 == 'i')) {
				idx += 2;
				modZone = getValue(sia, idx);
				
			} else if ((c1 == 'i') && (c2 == 'd')) {
				idx += 2;
				modUser = getValue(sia, idx);

			} else if (Character.isUpperCase(c1) && Character.isUpperCase(c2)) {
				String func = sia.substring(idx, idx+2);
				idx += 2;
				int point = getValue(sia, idx);
				// Point 0 falls back to the user modifier for the listed codes and to the zone
				// modifier for the others; e.g. "ri01/BA003" gives "BA010003".
				if (point == 0)
					point = "BC|CE|CF|CJ|CK|CL|CP|CQ|CR|DA|DB|EE|JD|JH|JP|JS|JT|JV|JX|JY|JZ|OC|OH|OJ|OK|OL|OP|OQ|OR|OT|RX".contains(func) ? modUser : modZone; 
				codes.add(new CodMes(String.format("%s%02d%04d", func, numPart, point)));
				// Modifiers apply only to the next event, while the partition stays set for the
				// rest of the text.
				modUser = modZone = 0;
			}
		}
		
		return codes;
	}
	
	/**
	 * Reads decimal digits from idx until the first non-digit; returns 0 when there are none.
	 */
	private int getValue(String code, int idx) {
		int value = 0;
		for ( ; idx<code.length() ; idx++) {
			char c = code.charAt(idx);
			if (!Character.isDigit(c))
				break;
			value = value * 10 + Character.getNumericValue(c);
		}
		return value;
	}
	
	/**
	 * Each '#' section is a record with fields split by '*'; the text before the first '#' is
	 * ignored.
	 */
	private void decodeSeriee(String datas, List<CodMes> codInf)  throws ExceptionProtoDecod{
		String[] parts = datas.split("#");
		if (parts.length < 2)
			throw new ExceptionProtoDecod("Proto SERIEE : manque marqueur #");
		
		for (int np=1 ; np<parts.length ; np++) {
			// The appended "." keeps trailing empty fields in split, so "4*0102*" still yields
			// three fields.
			String prt = parts[np] + ".";
			String[] etoiles = prt.split("\\*");
			if (etoiles.length < 3)
				throw new ExceptionProtoDecod("Proto SERIEE : manque marqueur *");
			
			char func = etoiles[0].charAt(0);
			
			switch (func) {
			case '8':
				codInf.add(new CodMes("399"));
				break;
			case '9':
				codInf.add(new CodMes("300"));
				break;
			case '3':
				codInf.add(new CodMes("200"));
				break;
			case '0':
				codInf.add(new CodMes("100"));
				break;
			case 'C':
			case '4':
				if (etoiles[1].length() < 2){
					codInf.add(new CodMes(""));
					break;
				}
				// Reads the second field two characters at a time, one F code per pair, with 0
				// mapped to 95.
				for(int i = 0;i<etoiles[1].length();i=i+2){
					int n = (int)LUty.convDecimal(etoiles[1].substring(i, i+2), 2);
					if (n == 0)
						n = 95;
					codInf.add(new CodMes(String.format("F%02d", n+0)));
				}
				break;
			case '5':
				// Uses the second field when it has at least two characters, else the third.
				String cod = (etoiles[1].length() >= 2) ? etoiles[1] : etoiles[2];
				int num = (int)LUty.convDecimal(cod, 2);
				if (num == 0)
					num = 95;
				codInf.add(new CodMes(String.format("A%02d", num)));
				break;
			default:
				codInf.add(new CodMes(""));
			}
		}
	}
	
	/**
	 * Spaces are removed, then characters 0–7 are per-zone states and character 8 is a status that
	 * picks the alarm/restore letters or adds a global code.
	 */
	private void decodeAdemco(String datas, List<CodMes> codInf)  throws ExceptionProtoDecod{
		String codes = datas.replace(" ", "");
		if (codes.length() < 9)
			throw new ExceptionProtoDecod("Proto ADEMCO : datas de moins de 9 caractères");
		
		char status = codes.charAt(8);
		char ala = 'A';
		char fin = 'F';
		
		// Status 2 and 4 return one code, with character 0 as the message, and skip the zone scan;
		// status 7 keeps the default letters A and F.
		switch (status) {
		case '1':
			codInf.add(new CodMes("102"));
			break;
		case '2':
			codInf.add(new CodMes("201", String.format("Num : %c", codes.charAt(0))));
			return;
		case '3':
			fin = '4';
			ala = '3';
			break;		
		case '4':
			codInf.add(new CodMes("101", String.format("Num : %c", codes.charAt(0))));
			return;
		case '5':
			fin = '6';
			ala = '5';
			break;		
		case '6':
			fin = '8';
			ala = '7';
			break;		
		case '7':
			break;		
		case '8':
			codInf.add(new CodMes("702"));
			break;
		case '9':
			codInf.add(new CodMes("100"));
			break;
		default:
			throw new ExceptionProtoDecod("Proto ADEMCO : status inconnu (pas de 1-9)");
		}
			
		// Zone states give codes by position: "001000005" has status '5', so zone 3 in state '1'
		// gives "503".
		for (int i=0 ; i<8 ; i++) {
			switch (codes.charAt(i)) {
			case '1':
				codInf.add(new CodMes(String.format("%c0%d", ala, i+1)));
				break;
			case '2':
				codInf.add(new CodMes("201"));
				break;
			case '3':
				codInf.add(new CodMes(String.format("%c0%d", fin, i+1)));
				break;
			case '4':
				codInf.add(new CodMes("101"));
				break;
			}
		}

		// Guarantees at least one code so the caller does not take the empty-list path.
		if (codInf.size() == 0)
			codInf.add(new CodMes(""));
	}
	
	/**
	 * Default account used when the frame gives none, or gives 0 on the '\t' format.
	 */
	public String getBoschTrans(){
		return getVoie().getTransAlertes(); 
	}
	
	/**
	 * One decoded event: a code and an optional message, empty when not given.
	 */
	static class CodMes {
		String cod;
		String mes;
		
		CodMes(String c) {
			cod = c;
			mes = "";
		}
		
		CodMes(String c, String m) {
			cod = c;
			mes = m;
		}
	}
}
