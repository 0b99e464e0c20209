/*
 * Decodes a received STRATEL frame into alarm messages. getStratelMessages scans the bytes for
 * blocks opened by 0x16 and closed by 0x17. It takes the transmitter number from the long block
 * whose ninth byte is 'A', and gathers the active loops of 'A' and 'B' blocks as codes A01 to A16.
 * It builds one message per active loop, then a closing message that carries the whole list, while
 * isTrameFin echoes each tested byte back on the line.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** 
 * Protocole STRATEL
 */
public class ProtoStratel extends ProtoAlarm
{
	public ProtoStratel(Voie v) { super(v); }
	
	List<MessageMax> getInfoMessages() throws ExceptionProtocole
	{	return getStratelMessages();          }
	
	List<MessageMax> getStratelMessages() throws ExceptionProtocole
	{
		if (trmRec.length() < 21 )
			throw new ExceptionProtoDecod("trop court (mini = 21 car.)");
		
		// -- decodage de la trame : blocs délimités par 0x16 et 0x17
		byte[] dataRec = trmRec.toArray();
		List<MessageMax> tabMsg = new LinkedList<MessageMax>();
		List<String> listAla = new ArrayList<String>();
		String tranot = null;
		int bloc = 0;
		// The scan starts at index 1, so the first byte is never read. A zero bloc means no block
		// is open; otherwise it holds the index just after the 0x16, so a 0x16 inside an open
		// block is read as data.
		for (int i=1; i < dataRec.length; i++)
		{
			if      ( bloc == 0 ) { if ( dataRec[i] == 0x16 ) bloc = i+1;                       } // bloc d'adresse
			else if ( dataRec[i] == 0x17 ) {  // Fin de bloc
				int debb = bloc; bloc = 0; int len = i - debb;
				// The 9-byte minimum keeps the 'B' reading of debb+1 to debb+8 inside the block,
				// and the 17-byte test does the same for the 'A' loops at debb+9 to debb+16.
				if ( len<9 || dataRec[debb] == 'M' ) continue;
				
				if ( len >= 17 ) { // Bloc de type A
					if ( dataRec[debb+8] != 'A' ) throw new ExceptionProtoDecod("long bloc pas 'A'"); 
					// The transmitter number is the 8 bytes before the 'A'; a later 'A' block
					// overwrites it.
					tranot = getString(dataRec, debb, debb+8);
					getBoucles(dataRec, debb+9, 1, listAla);
				}
				if ( dataRec[debb] == 'B' ) getBoucles(dataRec, debb+1, 9, listAla);
			}
		}
		if (tranot == null) throw new ExceptionProtoDecod("Manque N° de trans (bloc 'A')");
				
		for ( String ala : listAla ) tabMsg.add(getMessageAlarme(tranot, ala));
	
		// Built after the alarm messages so it comes last; cnsEtat gets every loop code, or an
		// empty list when no loop was active.
		MessageMax msg = getMessageAlarme(tranot, "999"); // Message de clôture
		msg.getData().setChamp("cnsEtat", listAla);
		tabMsg.add(msg);
		etatRecep = EtatRecep.INFO;
		return tabMsg;
	}
	
	private MessageMax getMessageAlarme(String tranot, String alarme)
	{
		MessageMax msg = factoryAlarme();
		msg.putParametre("PR_ack", EtatAck.NUL);
		Donnees donnees = msg.getData();
		donnees.setChamp("not", tranot );
		donnees.setChamp("cod", alarme );
		donnees.setChamp("fmt", Format.STRATEL);
		return msg;
	}
	
	/**
	 * Adds one code for each of the 8 bytes from idxData that is not '0'; with numBcl 9, a non-'0'
	 * byte at i = 3 gives "A12".
	 */
	private void getBoucles( byte[] data, int idxData, int numBcl, List<String> listAla )
	{
		for ( int i=0; i<8; i++, idxData++ )
			if ( data[idxData] != '0' ) listAla.add(String.format("A%02d",numBcl+i));
	}

	
	private String getString(byte[] tab, int deb, int fin)
	{
		return new String( Arrays.copyOfRange(tab, deb, fin), StandardCharsets.US_ASCII);
	}

	
	boolean isTrameDebut(int b)
	{	return  b == 2;    }
	

	boolean isTrameFin(int b)
	{
		// The byte is echoed before the end test, and a failed send is ignored.
		echo(b);
		return b == 3;
	}
	
	private void echo(int b)
	{
		try {
			byte[] trame = new byte[1];
			trame[0] = (byte) b;
			sendTrame(trame);
		} catch (IOException e) { /* pas grave */ }
	}
	
	/**
	 * Returns null whatever the message.
	 */
	byte[] getAckMessage(MessageMax ack)
	{
		return null;
	}
}
