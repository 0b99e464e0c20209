/*
 * Decodes a Surgard receiver frame into alarm messages. getInfoMessages strips an optional 4-byte
 * header when the frame starts with two zero bytes, detects the short layout and picks the SurgFmt
 * row from the first byte. It then reads the line and transmitter numbers and passes the code area
 * to getCodInfos, which turns it into one or more codes. The header flag sizeSurg is shared state
 * that factoryAlarme and getAckMessage use to mark messages and frame the reply. SIA partitions
 * seen in one frame stay in partSiaTra and partSiaNum for later frames from the same transmitter.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Surgard
 */
public class ProtoSurgard extends ProtoAlarm
{
	/**
	 * Splits the SIA code list found between '|' and ']' at each '/'.
	 */
	static Pattern regexpSia = Pattern.compile("/");
	private static final String CLE_SURGARD_LNG = "PRsrg_lng";

	/**
	 * One decoded alarm code with its optional label.
	 */
	static class CodLib { public String cod; public String lib; }

	/**
	 * Maps the first byte of the frame to a layout; offsets count from the frame start after any
	 * 4-byte header and are lowered by 2 in the short layout.
	 */
	private enum SurgFmt
	{
				//	 Code	Type  	 		offset not	long. not	à décoder	offset code
		GENR (	'0',	Format.SIA_R,		8,			10,		true,		0),
		STD	 (	'1',	Format.ADEMCO_SRG,	8,			8,		true,		17),
		SIA1 (	'3',	Format.SIA_R,		10,			6,		true,		16),
		SIA2 (	'S',	Format.SIA_R,		8,			8,		true,		0),
		CESA (	'G',	Format.CESA,		8,			8,		true,		17),
		CID1 (	'5',	Format.CONTACT_ID,	9,			4,		true,		13),
		CID2 (	'Q',	Format.CONTACT_ID,	9,			10,		true,		19),
		CID3 (	'a',	Format.CONTACT_ID,	7,			4,		true,		13),
		CALL ( 	'4',	Format.CONTACT_ID,	0, 			0,		false,		13),
		ADEM (  '8',	Format.ADEMCO,		6,			4,		true,		11);

		final char cod;		// Code de format protocole Surgard
		final Format fmt;	// Format du code alarme correspondant
		final int offNot;	// numéro de transmission : offset de départ
		final int lenNot;	// numéro de transmission : longueur
		final boolean numNot;// Le N° de transmission est à décoder
		final int offCod;	// code alarme : offset de départ

		SurgFmt( char cod, Format fmt, int offNot, int lenNot, boolean numNot, int offCod )
		{
			this.cod = cod; this.fmt = fmt;
			this.offNot = offNot; this.lenNot = lenNot; this.numNot = numNot;
			this.offCod = offCod;
		}
	}
	private String  partSiaTra = ""; // utilisé pour préfixage info SIA
	private int		partSiaNum = -1; // utilisé pour préfixage info SIA
	private boolean sizeSurg;		// indique si la trame Surgard a un en-tête de 4 octets


	public ProtoSurgard(Voie v) { super(v); }

	List<MessageMax> getInfoMessages() throws ExceptionProtocole
	{
		// Reset for each frame because factoryAlarme reads it; msg is built before the header
		// test, which is why the flag is then put on it by hand.
		sizeSurg = false;
		if (trmRec.length() < 17)
			throw new ExceptionProtoDecod("trop court (mini = 17 car.)");

		List<MessageMax> tabMsg = new LinkedList<MessageMax>();
		MessageMax msg = factoryAlarme();
		boolean fmtCourt = false; // indique si le format Surgard est court (décalage de 2)
		byte[] trmSrg;
		
		if ( trmRec.get(0) == 0 && trmRec.get(1) == 0 ) {
			sizeSurg = true;
			msg.putParametre(CLE_SURGARD_LNG, true);
			trmSrg = trmRec.get(4, trmRec.length()-4);
		}
		else {
			trmSrg = trmRec.toArray();
			// Without a header, a non-digit fifth byte or fewer than 22 bytes marks the short
			// layout.
			if ( !Character.isDigit(trmSrg[4]) || trmSrg.length < 22 )
				fmtCourt = true;
		}

		// Déterminer le format de Surgard
		char codSrg = (char) trmSrg[0];
		SurgFmt fmt = null;
		for ( SurgFmt sf : SurgFmt.values() ) if ( codSrg == sf.cod ) { fmt = sf; break; }

		if ( fmt == null ) // Format surgard non géré
		{	strDecod = String.format("Code format [%c-0x%02X] inconnu", codSrg, (int) codSrg);
			try { sendAlerte(voie.getAlerteFormatInconnu(), true, strDecod); }
			catch (IOException e) { Ressources.log(e); }
			tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.ACK));
			return tabMsg;
		}

		// Surgard format court : on décale => 2 moins longs !
		int decal = fmtCourt ? 2 : 0;
		// Example: SIA1 in the short layout gives lenMin 17, transmitter offset 8 and code offset
		// 14.
		int lenMin = 19 - decal;
		int offNot = fmt.offNot - decal;
		int offCod = fmt.offCod - decal;

		// Vérifier la taille de la trame
		if ( trmSrg.length < lenMin  )
			throw new ExceptionProtoDecod(String.format("Trame trop courte pour ce format (%s mini:%d/reçu:%d)",
					fmt.name(), lenMin, trmSrg.length));

		// Chercher le N° de ligne
		Integer numLine = (int) LUty.convExactNumber(new String(Arrays.copyOfRange(trmSrg, 3, fmtCourt ? 4 : 6)));
		// Bytes 3 to 5, or byte 3 alone in the short layout, give the line; zero or less leaves
		// the line empty.
		if (numLine <= 0) numLine = null;

		// récupérer le n° transmetteur
		String numTra;
		// CALL is the only row with no transmitter number to decode, and it yields a single
		// 'divers' message.
		if ( !fmt.numNot )
		{	strDecod = "Pas de N° de trans à décoder (Caller-ID)";
			tabMsg.add(setMessage(msg, "divers", EtatRecep.DIVERS, EtatAck.ACK));
			return tabMsg;
		}

		// Cas spécial : format Surgard standard, indication de polling
		if ( fmt == SurgFmt.STD && trmSrg[offCod] == '@' ) {
			tabMsg.add(setMessage(msg, "polling", EtatRecep.POLLING, EtatAck.ACK));
			return tabMsg;
		}

		// Chercher le n° de transmetteur
		try { numTra = new String(Arrays.copyOfRange(trmSrg, offNot, offNot+fmt.lenNot), StandardCharsets.US_ASCII).trim();
			  // Any failure here gives "???". For GENR, trailing 'F' padding is removed.
			  if ( fmt == SurgFmt.GENR ) numTra = stripFFF( numTra );
		} catch (Exception e) { numTra = "???"; }
		int pipe = numTra.indexOf('|');
		// Keeps the part before '|', then cuts a 6-char number with 'F' in fifth place to 4 chars,
		// so "1234F0" becomes "1234".
		if (pipe != -1) numTra = numTra.substring(0, pipe);
		if (numTra.length() == 6 && numTra.charAt(4) == 'F' ) numTra = numTra.substring(0,4);

		// Codes are decoded from the number as received, before a zero number is swapped for the
		// channel's alert transmitter, because STD tests for "0000".
		List<CodLib> listCodes = getCodInfos(numTra, fmt, offCod);
		if (LUty.convExactNumber(numTra) == 0) 
			numTra = voie.getTransAlertes();
		MessageMax lastMsg = null;
		// Each code gets its own message with PR_ack NUL, and only the last is switched to ACK
		// below, so one acknowledgement covers the frame.
		for ( CodLib cod : listCodes )
		{	MessageMax msgCod = factoryAlarme();
			if ( sizeSurg ) msgCod.putParametre(CLE_SURGARD_LNG, true);
			Donnees donnees = msgCod.getData();
			donnees.setChamp("not", numTra);
			donnees.setChamp("cod", cod.cod);
			if (cod.lib != null) donnees.setChamp("lib", cod.lib);
			donnees.setChamp("fmt", fmt.fmt);
			donnees.setChamp("lig", numLine);
			msgCod.putParametre("PR_ack", EtatAck.NUL);
			lastMsg = msgCod;
			tabMsg.add(msgCod);
		}
		// When no code is decoded, for example a SIA event that is neither 'N' nor 'O', the frame
		// becomes a 'divers' message.
		if (lastMsg == null) { // Aucune analyse :-(
			tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.ACK));
			return tabMsg;
		}

		// Message ACK devant être envoyé
		lastMsg.putParametre("PR_ack", EtatAck.ACK);
		etatRecep = EtatRecep.INFO;
		etatAck =   EtatAck.ACK;
		return tabMsg;
	}

	/**
	 * Marks each message built while the current frame has the header, so getAckMessage answers in
	 * the long framing.
	 */
	protected MessageMax factoryAlarme()
	{
		MessageMax msg = super.factoryAlarme();
		if ( sizeSurg ) msg.putParametre(CLE_SURGARD_LNG, true);
		return msg;
	}

	private List<CodLib> getCodInfos(String numTra, SurgFmt fmt, int offCod) throws ExceptionProtoDecod
	{
		List<CodLib> list = new ArrayList<CodLib>();
		CodLib codLib = new CodLib();

		// getCodInfos reads from trmRec, not trmSrg. In the long framing, the 4 header bytes are
		// therefore added to the offsets.
		if ( sizeSurg && offCod > 0 ) offCod += 4;
		// Rows with code offset 0 (GENR, SIA2) have no first code char.
		char cod1 = offCod<=0 ? '\000' : (char) trmRec.charAt(offCod);
		switch ( fmt ) {

			case STD: // Préfixer les 2 derniers par le 1er (exemple T, C, 0 ; G, C, 0 ; O, C, 0)
				char point1 = (char) (int) trmRec.get(offCod+3);
				char point2 = (char) (int) trmRec.get(offCod+4);
				if (point1 == ' ') point1 = '0';
				if (point2 == ' ') point2 = '0';
				// A "0000" transmitter keeps the three raw chars; otherwise the code stays "999"
				// unless a rule below matches.
				if ( numTra.equals("0000") ) { codLib.cod = ""+cod1+point1+point2; break; }
				else codLib.cod = "999";

				// point2 is read as a hex-style digit, so '7' gives 7 and 'B' gives 11.
				int nump = 0;
				if ( point2 < 'A' ) nump = point2 - '0' ;
				else nump = point2 - 'A' + 10;

				// Order matters: a 'C' as second point wins first, and "ATR" with point1 at 'C' or
				// above is tested before the A/R case.
				if ( point2 == 'C' ) codLib.cod = "100";
				else if ( cod1 == 'O' ) codLib.cod = "2";       	 /* open */
				else if ( cod1 == 'C' ) codLib.cod = "1";            /* close */
				else if ( cod1 == 'B' ) codLib.cod = "3";            /* by pass */
				else if ( cod1 == 'H' ) codLib.cod = "4";			 /* hold */
				else if ( "ATR".indexOf( cod1 ) != -1 && point1 >= 'C') codLib.cod = "5";    /* tech */
				else if ( cod1 == 'A' || cod1 == 'R' )				 /* absent / retard */
					codLib.cod = cod1=='A' ? "A" : "F" ;

				// Short codes get the point number on 2 digits, so cod1 'O' with point2 '5' gives
				// "205"; "100" and "999" stay as they are.
				if ( codLib.cod.length() < 3 ) codLib.cod += String.format("%02d", nump );
				break;

			case SIA1: 
				String func = trmRec.subSet(offCod, 2).toString();
				int zone = (int) LUty.convDecimal(trmRec.subSet(offCod+2, 4).toString().trim() );

				// An 'r' plus a digit is a partition prefix; the event code then sits at offCod+2
				// and the zone on 2 chars at offCod+4.
				if ( func.charAt(0) == 'r' && Character.isDigit(func.charAt(1)) )
				{	func = trmRec.subSet(offCod+2, 2).toString();    	// Chercher sémantique sur 2 octets (pas partition)
					if ( !Character.isUpperCase(func.charAt(0)) || !Character.isUpperCase(func.charAt(1)) ) break;
					zone = (int) LUty.convDecimal(trmRec.subSet(offCod+4, 2).toString().trim()); // Ignorer le N° de partition
				}
				else if ( !Character.isUpperCase(func.charAt(0)) || !Character.isUpperCase(func.charAt(1)) ) {
					// An 'ri' record with a positive zone only stores the partition for this
					// transmitter and yields no code.
					if ( zone > 0 && func.equals("ri") ) { partSiaTra = numTra; partSiaNum = zone; }
					break; // Le N° d'abonnement peut figurer en plusieurs partitions
				}

				// The stored partition applies only to the same transmitter. Example: func "BA",
				// partition 3 and zone 12 give "BA030012".
				int part = ( !partSiaTra.equals(numTra) || partSiaNum < 0 ) ? 0 : partSiaNum;
				codLib.cod = String.format("%s%02d%04d", func, part % 100, zone);
				break;

			case GENR: case SIA2:
				// Both separators are the first ones in the whole frame, header included.
				int idxBar = trmRec.indexOf((byte)'|');
				int idxEnd = trmRec.indexOf((byte)']');
				if (idxBar == -1) throw new ExceptionProtoDecod("Manque séparateur SIA | après N° de trans");
				if (idxEnd == -1) throw new ExceptionProtoDecod("Manque délimiteur SIA ] de fin de bloc");

				// Analyser l'indicateur : 'N'=>new event ; 'O'=> Old event ; D=>demand ; R=> on ne prend pas
				byte indic = trmRec.get(idxBar+1);
				if ( indic != 'N' && indic != 'O' ) {
					strDecod = "Type alarme SIA n'est pas 'N' ni 'O' : ignorée";
					return list; // Normalement, rien n'est renvoyé
				}

				idxBar += 2; // Décalage de deux caractères
				String siaCodes = trmRec.subSequence(idxBar, idxEnd).toString();
				String[] codes  = regexpSia.split(siaCodes);

				int partition = 0;
				// An 'ri' entry sets the partition for the codes after it, and entries not
				// starting with two capitals give no code. Example: "ri02/BA15^Porte" gives
				// "BA020015" with label "Porte".
				for ( String cod : codes )
				{
					if ( cod.startsWith("ri") ) partition = (int) LUty.convDecimal(cod.substring(2));
					if ( !Character.isUpperCase(cod.charAt(0))
					  || !Character.isUpperCase(cod.charAt(1)) ) continue;

					CodLib cl = new CodLib();
					String[] xsia = cod.split("[\\^*]", 3);
					int point = (int) LUty.convDecimal(xsia[0].substring(2));
					cl.cod = String.format("%.2s%02d%04d", cod, partition, point);
					if (xsia.length > 1) cl.lib = xsia[1].trim();
					list.add(cl);
				}
				if ( list.isEmpty() ) strDecod = "Code info SIA non trouvé";
				break;
			case CID1: case CID2: case CID3:
				// 'E' becomes '1' and 'R' or '2' becomes '3', then the 8 chars after the first one
				// are appended.
				if ( cod1 == 'E' ) cod1 = '1';
				if ( cod1 == 'R' || cod1 == '2' ) cod1 = '3';
				codLib.cod = cod1+trmRec.subSet(offCod+1, 8).toString();
				break;
			case CESA:
				codLib.cod = cod1+trmRec.subSet(offCod+3, 2).toString();
				break;
			case ADEM:
				String codCid = "";
				// Takes 9 chars from offCod+2 without spaces; a read failure leaves an empty
				// string for FormatSystem.
				try { codCid = trmRec.subSet(offCod+2, 9).toString().replaceAll(" ", ""); } catch ( Exception e ) {}
				codLib.cod = FormatSystem.getCodeFormatInconnu( codCid );
				break;
			default:
				// Any other row sends the unknown-format alert and adds no code.
				try { sendAlerte(voie.getAlerteFormatInconnu(), true, null); }
				catch (IOException e) { Ressources.log(e); }
		}
		// Only a case that set codLib.cod adds it; the SIA cases fill the list directly and leave
		// it null.
		if (codLib.cod != null) list.add(codLib);

		return list;
	}


	byte[] getAckMessage(MessageMax msg)
	{
		boolean size = false;

		// The message's long flag only chooses the framing. The reply byte comes from etatAck, and
		// any state other than ACK or NAK sends nothing.
		if  ( msg != null && (Boolean) msg.getParametre(CLE_SURGARD_LNG, false) )
			size = true;
		byte rep = 0;
		if (etatAck == EtatAck.ACK)			rep = 0x06;
		if (etatAck == EtatAck.NAK)			rep = 0x15;
		if (rep == 0) return null;

		if ( !size )
		{	byte[] trame = new byte[1];
			trame[0] = rep;
			return trame;
		}

		// gestion grande taille
		byte[] trame = { 0, 0, 0, 5, 0x78 };
		trame[4] = rep;
		return trame;
	}


	private String stripFFF(String numTra)
	{
		if (LString.isEmpty(numTra)) return numTra;
		// Drops trailing 'F's but keeps at least one char, so "12FFF" gives "12" and "FFF" gives
		// "F".
		int idx = numTra.length();
		while ( idx > 1 && numTra.charAt(idx-1) == 'F' ) idx--;
		if ( idx < numTra.length() ) numTra = numTra.substring(0, idx);
		return numTra;
	}

	boolean isTrameDebut(int b)
	{	return b == 0 || Character.isLetterOrDigit((char) b); }
	boolean isTrameFin(int b)
	{ 	return b == 0x14 || b == 0x0D;	  	}
}
