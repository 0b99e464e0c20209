package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Protocole Septam
 */
public class ProtoSeptam extends ProtoAlarm { // NO_UCD


	public ProtoSeptam(Voie v) throws IOException {
		super(v);
	}
	
	@Override
	List<MessageMax> getInfoMessages() throws ExceptionProtocole {
		// les parties manquantes sont detectees par getBinaryMessage
		// on peut meme le faire une seconde fois...
		
		if(trmRec.length()<8)
			throw new ExceptionProtoDecod("Trame trop courte (mini 8)");
		
		// Checks run in order: STX, ETX, CR, exactly two LRC characters between ETX and CR, then
		// at least 3 data bytes.
		if(trmRec.charAt(0)!=2)
			throw new ExceptionProtoDecod("Manque STX");
		
		int offETX = trmRec.indexOf((byte) 3);
		if(offETX<0)
			throw new ExceptionProtoDecod("Manque ETX");

		int offCR = trmRec.indexOf((byte) 13);
		if(offCR<0)
			throw new ExceptionProtoDecod("Manque CR");

		int lenLRC = offCR - offETX - 1;
		if(lenLRC!=2)
			throw new ExceptionProtoDecod("Mauvais LRC (taille != 2)");

		int lenDat = offETX - 1;
		if(lenDat<3)
			throw new ExceptionProtoDecod("Aucune donnée !");

		// LRC
		int xor = 0x00;
		// The LRC is the XOR of every byte after STX up to but not including ETX. It is compared
		// as two uppercase hex characters, so a lowercase LRC is rejected.
		for(int i=1; i<offETX; i++)
			xor ^= trmRec.charAt(i);
		String xorCalc = String.format("%02X", xor & 0xff);
		String xorRecu = String.valueOf(trmRec.subSequence(offETX + 1, offETX + 3));
		if(!xorCalc.equals(xorRecu))
			throw new ExceptionProtoDecod(String.format("Erreur LRC (calc:%s /reçu:%s)", xorCalc, xorRecu));
		
		//-->[STX][1][1][G][NS4630]  !=8  [ETX][LRC][LRC][CR]  ==> [as? ](s'applique pas à la voie!)'
		//-->[STX][1][1][F][NS4630]  !=8  [ETX][LRC][LRC][CR]  ==> [asG]
		List<MessageMax> tabMsg = new LinkedList<>();
		// Byte 3 is the command and byte 4 the line digit.
		switch(trmRec.charAt(3)) {
		case 'A': // Alarmes ou code d'info
			// transformation et extraction des champs
			int ligne = (int) LUty.convDecimal(String.valueOf(trmRec.charAt(4)));
			List<String> champs = getSepFields();
			if(champs.size()<4)
				throw new ExceptionProtoDecod(String.format("Alarme : manque champs (mini: 4 / trouvés: %s)", champs.size()));
			// Keeps only the leading digits of the third field. For example, "123A45" gives "123".
			String numTra = champs.get(2).split("[^0-9]")[0]; // par sécuritse, enlève tous ce qui n'est pas un nombre
			
			int proto = (int) LUty.convDecimal(champs.get(1));
			
			List<String> lstCod = new ArrayList<>();
			List<String> lstMes = new ArrayList<>();
			Format format = null;
			// [as? 1] [X] retour à la supervision apres alarme
			// [GroupeAlarme(...)]+ [PartitionAlarme]+ [ZoneAlarme(...)]*
			
			for(int i=3; i<champs.size(); i++) {
				
				String code = champs.get(i);
				if(code.isEmpty())
					break;
				
				
				switch(proto) {
				case 1: // Cesa
					format = Format.CESA;
					// For CESA, the first 3 characters are the code and the remainder, if any, is
					// the measure. A field shorter than 3 characters makes substring throw.
					lstCod.add(code.substring(0, 3));
					lstMes.add(code.length()>3 ? code.substring(3) : null);
					break;
					
				case 3: // Série E
					format = Format.SERIEE;
					//--> [0C] [férmeture accès] [magasins verrouillés] [  1  ]  [<]
					//--> [99] [   1 ] [   1  ] [01 02] [1 2 3 4 5 6 7 8 ]  [<]
					List<String> codesSe = getSerieeCode(champs, i);
					if(codesSe==null)
						throw new ExceptionProtoDecod("Série E : champs de code invalides");
					lstCod.addAll(codesSe);
					// The two following fields were consumed by getSerieeCode. Once past index 7,
					// the loop is forced to end.
					i+=2; // passe tous ce qu'on a lu par la recherge
					if(i>7)
						i = 999; // on sait qu'il n'y a que 2 codes possible donc on a fini...
					break;
					
				case 8: // CID
					format = Format.CONTACT_ID;
					lstCod.add(code);
					break;
					
				default:
					strDecod = String.format("Code format [0x%02X] inconnu", proto);
					try {
						sendAlerte(voie.getAlerteFormatInconnu(), true, strDecod);
					} catch (IOException e) {
						Ressources.log(e);
					}
					// One unknown format aborts the whole frame, and codes already gathered are
					// dropped.
					tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
					return tabMsg;
				}
				
			}
			
			for(int ic=0; ic<lstCod.size(); ic++) {
				MessageMax message = factoryAlarme();
				
				Donnees donnees = message.getData();
				donnees.setChamp("fmt", format);
				donnees.setChamp("not", numTra);
				donnees.setChamp("cod", lstCod.get(ic));
				// Only CESA fills lstMes, so the other formats leave "mes" unset.
				if(ic < lstMes.size())
					donnees.setChamp("mes", lstMes.get(ic));
				// Line 0, or a non-numeric line, is not stored.
				if(ligne>0)
					donnees.setChamp("lig", ligne);
				tabMsg.add(message);
			}
			break;
		case 'D': // Gestion du filtrage de la musique locale
			// [1] [[H] [J]]  D=Désactiver   H=Activer pdt 2h   J=Activer pdt 24h
		case 'H': // Gestion du filtrage de la musique remonté
			// [2] [[H] [J]]  C=Désactiver   H=Activer pdt 2h   J=Activer pdt 24h
		case 'J': // Accuser réception d’une alarme
			// Erreur => pas traité
			tabMsg.add(setMessage(factoryAlarme(), "divers", EtatRecep.DIVERS, EtatAck.UNKOWN));
			return tabMsg;
		// These are the control bytes 5 and 4, not the characters '5' and '4'. Nothing is returned
		// for them, and the state is left unchanged.
		case 5:
		case 4:
			// Info : ignore
			return tabMsg;
		}
		etatDecode = EtatDecode.OK;
		etatRecep = EtatRecep.INFO;
		etatAck = EtatAck.ACK;
		
		return tabMsg;
	}
	
	
	/**
	 * Retourn le/les codes correspondant
	 * @param champs champs de la trame
	 * @param idx indice du champ courant (sui contient le nom de la S/Int.)
	 * @return liste des codes (null si les champs sont invalides)
	 */
	private List<String> getSerieeCode(List<String> champs, int idx) {
		List<String> list = new ArrayList<>();
		try {
			// Fields before index 5 hold one state code. Later fields hold a list of two-digit
			// numbers.
			boolean type1 = idx < 5;
			String codes = champs.get(idx+1); 
			// The number is kept modulo 100, so only its last two digits reach the codes.
			int num = (int)LUty.convExactNumber(codes) % 100;

			char func = champs.get(idx).charAt(0);
			if(type1)
				switch(func) {
				case '0':
				case '4':
					list.add("100"); // fermé
					break;
				case '3':
					list.add("200"); // ouvert
					break;
				case '8':
				case '6':
				case '2':
					list.add("399"); // ligne coupé
					break;
				case '9':
					list.add("300"); // ligne s/c
					break;
				case 'C': // forceur
					if(num!=-1)
						list.add(String.format("F%02d", num));
					break;
				case '5': // auxiliaire
					if(num!=-1)
						list.add(String.format("A%02d", num));
					break;
				}

			else {
				// liste multiple...
				char cod1 = '\0'; 
				switch(func) {
				case '4': cod1 = 'F'; break;
				case '5': cod1 = 'A'; break;
				}
				if(cod1!='\0')
					for(int i=0; i<codes.length()-1; i+=2)
						list.add(String.format("%c%02d", cod1,LUty.convDecimal(codes.substring(i, i+2))));
			}
		} catch (Exception e) { return null; }
		return list;
	}
	
	
	private List<String> getSepFields() {
		List<String> champs = new ArrayList<>();
		
		// Fields are the text between control bytes (below 0x20), starting after the command at
		// byte 3. Splitting stops at ETX.
		int deb = 3;
		for(int i=deb; i<trmRec.length(); i++) {
			char car = trmRec.charAt(i);
			if(car>=' ')
				continue;

			champs.add(String.valueOf(trmRec.subSequence(deb + 1, i)));
			deb = i;

			if(car==3) // fin
				break;
		}
		
		return champs;
	}
	

	//-------------------------------------------

	@Override
	boolean isTrameDebut(int b) {
		return b == 2;
	}

	@Override
	boolean isTrameFin(int b) {
		return b == 13;
	}
	@Override
	byte[] getAckMessage(MessageMax ack) {
		// [STX] [1] [1] [0]|[6] [ETX] [LRC] [LRC] [CR]
		char statut = '@';
		char envoi = '1';
		if(ack!=null) {
			VecteurByte trmSrc = (VecteurByte) ack.getParametre("PR_trameSrc");
			if(trmSrc!=null) {
				statut = trmSrc.charAt(1);
				envoi = trmSrc.charAt(2);
			}
		}
		// 0x06 acknowledges and 0x15 refuses. Only an explicit NAK state refuses.
		String trm = "\2" + statut + envoi + (etatAck != EtatAck.NAK ? "\6" : "\25") + "\3";
		
		// LRC (exclu le \2)
		int xor = 0;
		// The LRC covers the three bytes between STX and ETX, matching the check made on
		// reception.
		for(int i=1; i<=3; i++)
			xor ^= trm.charAt(i);
		
		trm += String.format("%02X", xor&0xff) + "\r";
		
		return trm.getBytes();
	}
}
