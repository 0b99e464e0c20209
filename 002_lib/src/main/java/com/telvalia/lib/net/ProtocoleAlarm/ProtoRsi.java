package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LFichier;
import com.telvalia.lib.util.LUty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Gestion des messages (alarmes) RSI
 */
public class ProtoRsi extends ProtoAlarm {
	public static final String NO_VIDEO = "StopVideo";
	static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	private static final String[] RSIALA = {
		/* 00 */ "-1999", "c1130", "c3130", "c1383", "-3383", "c1120", "c1461", "u1121", 
		/* 08 */ "u1121", "c1355", "c3355", "-1344", "-3344", "-1344","-3344", "-1302", 
		/* 16 */ "-3302", "c1384", "c3384", "-1301", "-3301", "-1351", "-3351", "-1305", 
		/* 24 */ "u3400", "u1400", "-1602", "-1406", "-1999", "-1607","-1531", "-1616", 
		/* 32 */ "-1111", "-3111", "-1100", "-1350", "-3350", "-1140","-3140", "-1999", 
		/* 40 */ "-1616", "-1352", "-3352", "c1570", "c1575", "c3575","-1330", "-3330",
		/* 48 */ "-1320", "-3320", "-1311", "-3311", "c1383" };

	private boolean flagEsc = false;
	private MessageMax lastMessage;
	private int numAla;
	
	private final int [] alaVideo = { 1, 5, 7, 8, 32, 34 };
	private final Map<String,String> mapId; 
	private int numSequentiel = 0;
	private boolean traiteVideo;
	
	private static class Xfer {
		public File fileXfer;
	    public FileOutputStream output = null;
	    public int fileSize;
		}
	private final Map<String,Xfer> mapXfer = new HashMap<String,Xfer>();

	public ProtoRsi(Voie channel) {
		super(channel);
		mapId = new HashMap<String,String>();
		// si parametre specifique (atl.voie.x.proto-spec = StopVideo) : stop video
		traiteVideo = true;
		if (NO_VIDEO.equalsIgnoreCase(channel.getParametre("proto-spec"))) {
			traiteVideo = false;
			writeLog(TraceType.DIVERS,"--- enreg vidéo désactivé (param:StopVideo)");
			}
	}

	@Override
	List<MessageMax> getInfoMessages() throws ExceptionProtocole {
		//----------------------------------------------------------------
		int i;
		for (i = 0; i < trmRec.length() - 1; i++) { // filtrer caractères "ESC"
			if (trmRec.get(i) == 0x1b) trmRec.remove(i++, 1);
		}
		if (trmRec.length() < 5) {
			throw new ExceptionProtoDecod("Trame trop courte (mini 5)");
		}
		// le message reçu peut comprendre un ETX (3) en fin : l'enlever !
		if (trmRec.get(trmRec.length()-1) == 0x03) trmRec.remove(trmRec.length()-1, 1);
		//----------------------------------------------------------------
		lastMessage = factoryAlarme();
		Donnees donnees = lastMessage.getData();
		lastMessage.putParametre("PR_trameSrc", trmRec);
		
		List<MessageMax> tabMsg = new LinkedList<MessageMax>();
		String trame = trmRec.toString();
		if (trame.equals("TEST")) {
			lastMessage.putParametre("commande", "polling");
			return addMessage(tabMsg,EtatRecep.POLLING);
		}
		String[] fields = trame.split(" ",10);
		if (fields[0].equals("DATA")) {
			for (i=4; i<fields.length; i++) {
				if (fields[i].startsWith("REF=")) mapId.put(fields[2], fields[i].substring(4));
			}
		}
		if (fields[0].equals("MPG") || fields[0].equals("JPG")) {
			decodImages(fields);
		}
		if (!fields[0].equals("EVENT")) {
			return addMessage(tabMsg,EtatRecep.DIVERS);
		}
		donnees.setChamp("not", fields[2]);
		try {
			synchronized (formatDate) {
				donnees.setChamp("dtf", formatDate.parse(fields[3]));
			}
		} catch (ParseException e) {}
		if (!fields[4].startsWith("EVENT,")) {
			return addMessage(tabMsg,EtatRecep.DIVERS);
		}
		String event = fields[4].substring(6);
		String code = convertCID(event);
		donnees.setChamp("fmt", Format.CONTACT_ID);
		donnees.setChamp("cod", code);
		donnees.setChamp("txt", event);
		if (Arrays.binarySearch(alaVideo,numAla) >= 0) {
			donnees.setChamp("rsiID", mapId.get(fields[2]));
		}
		tabMsg.add(lastMessage);
		etatDecode = EtatDecode.OK;
		etatRecep = EtatRecep.INFO;
		etatAck = EtatAck.ACK;
		return tabMsg;
		//================================================================		
	}

	
	private void decodImages(String fields[]) {
		if (!traiteVideo) return;
		if (!isVideoTraite()) {
			writeLog(TraceType.DIVERS,"--- enreg vidéo désactivé (atl.video.dossier absent)");
			traiteVideo = false;
			return;
		}
		try {
			if (fields.length < 6) {
				throw new ExceptionValeurInvalide("Nbr de champs insuffisant (< 6) !");
			}
			String ext;
			if (fields[0].equals("MPG")) {
				ext = ".mpg";
			}
			else if (fields[0].equals("JPG")) {
				ext = ".jpg";
			}
			else {
				throw new ExceptionValeurInvalide("Type image ni MPG, ni JPG !");				
			}
			int num = Integer.parseInt(fields[5]);
			String traNot = fields[2];
			if (!isNomSimple(traNot)) {
				throw new ExceptionValeurInvalide("Identifiant transfert invalide !");
			}
			String filePathName = LFichier.getTempFolder() + "RsiXfer"+getVoie().getId()+"_"+traNot+ext;
			if (num == 1) {
				writeLog(TraceType.DIVERS,"--- Image(s) " + ext + " - " + traNot);
				initXfer(traNot,filePathName,true);
			}
			Xfer xfer = mapXfer.get(traNot);
			if (xfer == null) {
				// reprise transfert en cours...
				xfer = initXfer(traNot,filePathName,false);
				xfer.fileSize = (int) xfer.fileXfer.length();
				writeLog(TraceType.DIVERS,"--- Reprise chargement Image(s) " + ext + " - " + traNot);
			}
			if (num != 999) { // trame dans la séquence
				int count = 0;
				int idx;
				for (idx=0; idx<trmRec.length(); idx++) {
					if (trmRec.get(idx) == 32) {
						if (++count == 6) break;
					}						
				}
				if (count != 6) throw new Exception("Erreur pos début data vidéo");
				idx++;
				int size = trmRec.length()-idx;
				xfer.output.write(trmRec.get(idx,size), 0, size);
				xfer.fileSize += size;
				strDecod = String.format("%s - %d oct.",traNot,xfer.fileSize);
			}
			else { // fin de charg, traiter les images reçues
				xfer.output.close();
				xfer.output = null;
				writeLog(TraceType.DIVERS,"--- Fin récep image(s) : " + xfer.fileSize + " oct.");
				mapXfer.remove(traNot);
				traiteImages(traNot,xfer);
			}
		} catch (Exception e) {
			writeLog(TraceType.ERREUR,"--- Exception : " + e);
		}
	}
	
	private static boolean isNomSimple(String nom) {
		Path p = Paths.get(nom);
		return !p.isAbsolute() && p.getNameCount() == 1 && p.getFileName().toString().equals(nom);
	}

	private Xfer initXfer(String traNot, String filePathName, boolean delete) throws FileNotFoundException {
		Xfer xfer = new Xfer();
		xfer.fileXfer = new File(filePathName);
		if (delete) xfer.fileXfer.delete();
		xfer.fileSize = 0;
		// sans suppression (reprise) : ajouter à la suite du fichier existant
		xfer.output = new FileOutputStream(xfer.fileXfer, !delete);
		mapXfer.put(traNot,xfer);
		return xfer;
	}
	
	private void traiteImages(String traNot, Xfer xfer) {
		try {
			boolean mpg = xfer.fileXfer.getName().endsWith("mpg");
			String folder;
			folder = getVideoFolder();
			numSequentiel = numSequentiel + 1;
			if (numSequentiel > 999) numSequentiel = 1;
			String dest = String.format("%s%s_%03d_01.%s", folder, traNot, numSequentiel, mpg?"mpg":"jpg");
			Files.move(xfer.fileXfer.toPath(), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			writeLog(TraceType.ERREUR,"--- Exception : " + e);
		}
}
	
	private List<MessageMax> addMessage(List<MessageMax> tabMsg,EtatRecep recep) {		
		lastMessage.setType(TypeMessage.COMMANDE);
		etatRecep = recep;
		etatAck = EtatAck.ACK;
		tabMsg.add(lastMessage);
		return tabMsg;
	}
	
	private String convertCID(String code) {
		String values[] = code.split(","); 
		numAla = (int)LUty.convExactNumber(values[0]);
		if (! LCompare.isCreneau(1,numAla,RSIALA.length-1)) numAla = 0;
		String rsiCod = RSIALA[numAla];
		char func = rsiCod.charAt(0);
		int numPart = 0;
		int numZone = 0;
		if ((func == 'u') && (values.length >= 2)) {
			numPart = (int)LUty.convDecimal(values[1]);
		}
		if ((func != '-') && (values.length >= 3)) {
			numZone = (int)LUty.convDecimal(values[2]);
		}
		if ((numAla == 24) || (numAla == 25)) {  // partition 1 par défaut si absente
			if (numPart == 0) numPart = 1; 
		}
		return String.format("%s%02d%03d", rsiCod.substring(1),
				numPart%100,numZone%1000);
	}

	@Override
	boolean isTrameDebut(int octet) {
		flagEsc = false;
		return Character.isUpperCase(octet);
	}

	@Override
	boolean isTrameFin(int octet) {
		if (flagEsc) {
			flagEsc = false;
			return false;
		}
		flagEsc = octet == 27;
		return (octet == 3); 
	}

	@Override
	byte[] getAckMessage(MessageMax msg) {
		if (etatAck != EtatAck.ACK) return null;
		return "ACK\u0003".getBytes();
	}

}
