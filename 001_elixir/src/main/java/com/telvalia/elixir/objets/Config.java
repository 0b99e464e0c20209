/*
 * Loads and saves configuration from two text files in the config folder. internet.txt may
 * override the test domain and address:port that CheckInet uses. frontaux.txt holds one ElxFrontal
 * per line, as pipe-separated key=value fields. All state is static, and init must run after
 * ElxInit has set the folder. writeFrontaux rewrites the whole file from the in-memory list and
 * notifies the main panel; the two convCryptKey methods convert an encryption key between hex text
 * and bytes.
 */
package com.telvalia.elixir.objets;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.sections.ChangeFrontauxListener;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.util.LFichier;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Config {
	
	/**
	 * Group 1 captures the value up to the first whitespace or the end of the line, so it cannot
	 * contain spaces.
	 */
	private final static Pattern PATT_DOMAINE = Pattern.compile("domaine\\s*=\\s*(\\S+)");
	/**
	 * Matched with find, so the key may appear anywhere in a line: "adresse = host:8080" captures
	 * "host:8080".
	 */
	private final static Pattern PATT_ADRESSE = Pattern.compile("adresse\\s*=\\s*(\\S+)");
	
	/**
	 * Field prefixes. On reading, getField scans every field, so their order in a line does not
	 * matter.
	 */
	private final static String F_FRONTAL = "frt=";
	private final static String F_ADRESSE = "adr=";
	private final static String F_PORT = "prt=";
	private final static String F_CNX = "cnx=";
	private final static String F_PROTO = "pro=";
	private final static String F_TRANS = "tra=";
	private final static String F_CODE = "cod=";
	private final static String F_TEXTE = "txt=";
	private final static String F_CLE = "cle=";
	private final static String F_NUM_FRT = "nfr=";
	
	// ========================================================================
	private static List<ElxFrontal> listeFrontaux;
	
	/**
	 * Defaults, kept when internet.txt or one of its keys is missing.
	 */
	private static String testDomaine = Elixir.TEST_DOMAINE;
	private static String testAddr    = Elixir.TEST_IP_ADDRESS;
	private static int testPort       = 80;
	
	private static String fileInternet;
	private static String fileFrontaux;

	// ========================================================================
	public static void init() {
		fileInternet = ElxInit.getFolder() + Elixir.FILE_INTERNET;
		fileFrontaux = ElxInit.getFolder() + Elixir.FILE_FRONTAUX;
		
		// Each file is loaded and reported separately, so an error in internet.txt does not stop
		// the frontaux from loading.
		try{ loadInet(); }
		catch(Exception e){ Msg.exception("Erreur lecture config internet (" + fileInternet + ")", e); }

		try{ loadFrontaux(); }
		catch(Exception e){ Msg.exception("Erreur lecture frontaux (" + ElxInit.getFolder() + Elixir.FILE_FRONTAUX + ")", e); }
	}

	
	// ========================================================================
	private static void loadInet() throws Exception{
		String[] lignes;

		if (!LFichier.isExist(fileInternet)) return;

		// Splits on CRLF and absorbs whitespace around each break, so inner lines arrive trimmed;
		// a file using bare LF stays one string.
		lignes = Files.readString(Path.of(fileInternet)).split("\\s*\r\n\\s*");

		for(String lig : lignes){
			if (lig.isEmpty() || lig.startsWith("//")) continue;
			Matcher match = PATT_DOMAINE.matcher(lig);
			
			if (match.find()){
				testDomaine = match.group(1);
				// The whole value must match: "localhost" fails because it has no dot followed by
				// a letter suffix of two or more characters.
				if (!Elixir.PATTERN_DOMAIN.matcher(testDomaine).matches()){
					throw new Exception("Paramètre \"domaine = " + testDomaine + "\" : Nom de domaine invalide");
				}
			}
			match = PATT_ADRESSE.matcher(lig);
			
			if (match.find()){
				var addr = LString.parseAddressPort(match.group(1));
				testAddr = addr.addr;
				// A parsed port of 0 or less falls back to 80.
				testPort = (addr.port > 0)? addr.port : 80;
			}
		}
	}
	
	
	// ========================================================================
	private static void loadFrontaux() throws Exception{
		// A fresh list on every call, so a missing file leaves it empty rather than null.
		listeFrontaux = new ArrayList<>();
		String[] lignes;
		
		String file = ElxInit.getFolder() + Elixir.FILE_FRONTAUX;
		if (!LFichier.isExist(file)) return;
		lignes = Files.readString(Path.of(file)).split("\\s*\r\n\\s*");
		
		Exception exception = null;
		
		for(String lig : lignes){
			if (lig.isEmpty() || lig.startsWith("//")) continue;
			String[] fields = null;
			
			try{
				// A key missing from the line makes getField return "".
				fields = lig.split("\\|");
				
				ElxFrontal frt = new ElxFrontal(getField(fields, F_FRONTAL));
				frt.setAdresse(getField(fields, F_ADRESSE));
				frt.setPort((int)LUty.convExactNumber(getField(fields, F_PORT)));
				frt.setCnx(getField(fields, F_CNX));
				frt.setProto(getField(fields, F_PROTO));
				frt.setTrans(getField(fields, F_TRANS));
				frt.setCode(getField(fields, F_CODE));
				frt.setTexte(getField(fields, F_TEXTE));
				// An empty cle value gives a zero-length key; any other length except 32, 48 or 64
				// hex digits throws and drops this line.
				frt.setCle(convCryptKey(getField(fields, F_CLE)));
				frt.setNumFrt((int)LUty.convExactNumber(getField(fields, F_NUM_FRT)));
				
				listeFrontaux.add(frt);
			
			}catch(Exception ex){
				// Only the first error is kept; later lines are still parsed, valid frontaux stay
				// in the list, and that first error is thrown at the end.
				if (exception == null) exception = ex;
			}
		}
		
		if (exception != null) throw exception;
	}
	// ========================================================================
	public static void writeFrontaux(ChangeFrontauxListener orig) {
		try {
			StringJoiner texte = new StringJoiner("\r\n");
			texte.add("//Elixir - Fichier de configuration des frontaux");
			texte.add("");
			for(ElxFrontal frt : listeFrontaux){
				StringJoiner lig = new StringJoiner("|");
				lig.add(F_FRONTAL + frt.getNom());
				lig.add(F_ADRESSE + frt.getAdresse());
				lig.add(F_PORT + frt.getPort());
				// The tcp flag is stored as the text "tcp" or "udp".
				lig.add(F_CNX + (frt.isTcp()? "tcp" : "udp"));
				lig.add(F_PROTO + frt.getProto().getCode());
				lig.add(F_TRANS + frt.getTrans());
				lig.add(F_CODE + frt.getCode());
				lig.add(F_TEXTE + frt.getTexte());
				// An empty or null key writes "cle=", which reads back as a zero-length array.
				lig.add(F_CLE + convCryptKey(frt.getCle()));
				lig.add(F_NUM_FRT + frt.getNumFrt());

				texte.add(lig.toString());
			}
			Files.writeString(Path.of(fileFrontaux), texte.toString(), StandardCharsets.UTF_8);
			ElxFrame.getPanel().signalChangeFrontaux(orig);
			
		} catch (Exception ex) {
			Msg.exception("Erreur enregistrement fichier frontaux : " + fileFrontaux, ex);
		}
	}


	// ========================================================================
	private static String getField(String[] fields, final String key){
		// Returns the remainder of the first field that starts with the prefix, for example
		// "prt=8080" gives "8080"; the result is "" if no field matches.
		for(String f : fields) if (f.startsWith(key)) return f.substring(key.length());
		return "";
	}
	
	// ========================================================================
	public static byte[] convCryptKey(String key) throws Exception{
		// Size in bits, at 4 per hex digit: 32 digits give 128, 48 give 192 and 64 give 256;
		// binKey then holds 16, 24 or 32 bytes.
		int size = key.length() * 4;
		if (size == 0) return new byte[0];
		if ((size != 128) && (size != 192) && (size != 256)) throw new Exception("Taille clé chiffrement invalide (" + size + ")");
		byte[] binKey = new byte[size / 8];

		try{
			for(int i = 0; i < key.length(); i += 2){
				// Each pair of digits is parsed in base 16 and narrowed to a byte, so "FF" gives
				// 255, stored as -1.
				binKey[i / 2] = (byte)Integer.parseInt(key.substring(i, i + 2), 16);
			}
			return binKey;
			
		}catch(Exception ex){ throw new Exception("Clé invalide (attendu : " + (size / 4) + " chiffres héxa)", ex); }
	}
	// ========================================================================
	public static String convCryptKey(byte[] bin){
		if ((bin == null) || (bin.length == 0)) return "";
		StringBuilder cle = new StringBuilder();
		// Two uppercase digits per byte; a byte of -1 formats as "FF", so the result is the
		// inverse of the parsing above.
		for(byte b : bin) cle.append(String.format("%02X", b));
		return cle.toString();
	}
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public static List<ElxFrontal> getListeFrontaux(){
		return listeFrontaux;
	}

	public static String getTestDomaine(){
		return testDomaine;
	}

	public static String getTestAddr(){
		return testAddr;
}

	public static int getTestPort(){
		return testPort;
	}

}
