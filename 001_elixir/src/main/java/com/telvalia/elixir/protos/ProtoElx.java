/*
 * Base class for the protocol senders. memoDatas must run first, because it copies the front-panel
 * settings and normalises the transmitter number that connect and the frame builders read. connect
 * then runs the send loop (tache) on the calling thread, while a daemon thread (tacheCommRead)
 * reads replies. Subclasses build each frame in getEnvoiTrame and turn each reply into a Ttr in
 * traiteRecep(). The two threads share envoi, envoiAuto, multiIdx and closed, and wake each other
 * through lockWait.
 */
package com.telvalia.elixir.protos;

import com.telvalia.elixir.protos.pro.PelxTexte;
import com.telvalia.elixir.transport.InetComm;
import com.telvalia.elixir.transport.IpConnect;
import com.telvalia.elixir.ui.sections.envoi.ElxEnvoi;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public abstract class ProtoElx implements IpConnect {

	public enum MultiTrame {
		NON,
		ACK,
		AUTO
	}
	
	public static class Decod {
		public Ttr ttr;
		public String lib;
	}
	
	
	protected int maxTraNot = 8;
	/**
	 * NON ends the session after the first reply. ACK sends the next frame after each ACK or ENQ
	 * reply. AUTO sends frames back to back; multiIdx counts the frames sent in the sequence.
	 */
	protected MultiTrame multiTrame = MultiTrame.NON;
	protected int multiIdx = 0;
	protected Boolean forceText = null;
	protected ElxEnvoi panel;
	protected InetComm comm;
	private final static long TIMOUT_ACK = 3000;
	
	protected String adresse, traNum, traNot, traNot10, codInf, txtComp;
	protected boolean isTcp;
	protected Protos proto;
	protected byte[] cryptKey;
	protected int numFrt;
	
	protected String trmRec;
	protected byte[] dataRec;
	protected Envoi envoi = Envoi.ATTENTE;
	protected LTimeout toAck = new LTimeout(TIMOUT_ACK);
	

	public ProtoElx() { }
	public void setPanel(ElxEnvoi panel) { this.panel = panel; }
	
	/**
	 * Enregistre les datas nécessaires pour l'envoi de trame depuis l'interface
	 * @param frt : zone panneau <code> ElxFrontal </code> de l'interface
	 */
	public void memoDatas(ElxFrontal frt) throws Exception {
		adresse = frt.getAdresse(); isTcp = frt.isTcp();
		proto = frt.getProto(); 
		String trans = frt.getTrans(); codInf = frt.getCode();
		txtComp = frt.getTexte();
		cryptKey = frt.getCle(); numFrt = frt.getNumFrt();

		if( trans.isEmpty() ) throw new Exception("N° trans vide !");
		if( codInf.isEmpty() ) throw new Exception("Code info vide !");

		char[] tabTra = trans.toCharArray();
		// Leading zeros are skipped, but the loop stops two characters from the end, so "000"
		// keeps "00".
		int first = 0;
		while( first < tabTra.length-2 && tabTra[first]=='0' ) first++;
		int lng = tabTra.length - first;
		if( lng > maxTraNot ) { first += lng-maxTraNot; lng = maxTraNot; }
		traNum = new String(tabTra, first, lng);
		// Example with maxTraNot 8 and trans "000123": traNum "123", traNot "00000123", traNot10
		// "0000000123".
		traNot = "0000000000".substring(10-(maxTraNot-lng)) + traNum;
		traNot10 = "0000000000".substring(lng) + traNum;
	}

	@Override
	public void connect(InetComm comm) {
		if( isTcp ) log(true,"Connexion OK");
		this.comm = comm;	
		// closed must be false before the reader thread starts, because tacheCommRead leaves its
		// loop as soon as it sees closed.
		closed = false;
		
		threadRecep = new Thread(this::tacheCommRead,"SimuAlarmes-CommRead");
		threadRecep.setDaemon(true);
		threadRecep.start();
		
		
		multiIdx = 0;
		try {
			initConnect();
			String trace = "Proto[" + proto + "] ";
			if( isGenInfo() ) {
				trace += "N°Trans[" + traNum + "] Code[" + codInf + "]";
			} else if( proto==Protos.TEXTE ) {
				trace += "Texte[" + PelxTexte.getTexte(txtComp) + "]";
			} else
				trace += "(envoi simulé)";
			log(true, trace);
			while( !closed ) tache();
		} catch (IOException ex) {
			log(false, "Déconnexion reçue (" + ex + ")");
		} catch( Exception ex ) {
			log(null,"Exception : " + ex);
		}
			
		
		closed = true;
		log(null,"");
	}

	@Override
	public void errConnect(Exception ex) {
		if( ex instanceof UnknownHostException )
			log(false,"Erreur connexion : nom de domaine inconnu (" + adresse + ")");
		else
			log(false,"Erreur connexion : " + ex);
		closed = true;
		log(null,"");
	}

	public void initConnect() throws Exception { }

	
	
	public void disconnect() {
		if( isTcp ) log(true,"Déconnexion");
		closed = true;
		if( comm != null ) comm.close();
		synchronized( lockWait ) { lockWait.notify(); }
	}
	
	protected boolean envoiAuto = false;
	/**
	 * One turn of the send loop: turn a pending resend into a request, build and write the
	 * requested frame, then wait up to one second and check the reply timeout.
	 */
	private void tache() throws Exception {
		//Re-emission trame si nécessaire
		if( envoiAuto ) {
			envoiAuto = false;
			envoi = Envoi.INFO;
		}
		//Envoi trame InfoGen
		if( envoi == Envoi.INFO ) {
			envoi = Envoi.ENVOYE;
			// closeSend is cleared before getEnvoiTrame, so a subclass that calls setCloseSend
			// while building this frame gets the connection closed right after the write.
			closeSend = false;
			byte[] trame = getEnvoiTrame();
			if( trame==null || trame.length==0 ) {
				multiIdx = 0;
				envoi = Envoi.ATTENTE;
				return;
			}
			envoiTrame(trame);
			toAck.restart();
			// In AUTO mode the next frame is queued at once and the wait is skipped, until
			// getEnvoiTrame returns null or empty, which resets multiIdx.
			if( multiTrame == MultiTrame.AUTO ) {
				multiIdx++;
				envoiAuto = true; //Re-emission automatique
				return;
			}
		}
		
		synchronized(lockWait) { lockWait.wait(1000); }
		// Only a frame still ENVOYE times out; the reader sets envoi to ATTENTE on any reply.
		if( envoi == Envoi.ENVOYE && toAck.isOut() ) {
			log(null,"Aucune réponse");
			envoi = Envoi.ATTENTE;
			disconnect(); //Timout -> on ferme 
		}
	}
	
	public void signalEnvoi() {
		// Before connect, the request is kept in envoiAuto, so the first turn of tache sends
		// immediately.
		if( closed ) {
			envoiAuto = true;
			return;
		}
		envoi = Envoi.INFO;
		synchronized( lockWait ) { lockWait.notify(); }
	}
	
	protected Decod decod = new Decod();
	protected boolean closeSend = false;
	protected boolean closed = true;
	private final Object lockWait = new Object();
	private Thread threadRecep;
	private void tacheCommRead() {
		try {
			while( !closed ) try {
				decod.ttr = Ttr.NONE;
				decod.lib = "";
				traiteRecep( comm.read() ); //Reception réponse

				//decod contient TTR (et LIB si besoin) => fin connexion si besoin
				StringBuilder build = new StringBuilder();
				build.append("Réponse : ").append( decod.ttr.toString() );
				if( !LString.isEmpty(decod.lib) )
					build.append(" / ").append(decod.lib);
				log(false, build.toString());
				
				envoi = Envoi.ATTENTE;
				// After a NAK or any other result, nothing is resent until signalEnvoi is called.
				if( multiTrame == MultiTrame.ACK && (decod.ttr==Ttr.ACK || decod.ttr==Ttr.ENQ) ) {
					multiIdx++;
					envoiAuto = true; //Re-emission automatique
				}
				if( multiTrame == MultiTrame.NON ) {
					disconnect();
				}
				synchronized( lockWait ) { lockWait.notify(); }
			} catch(SocketTimeoutException ste ) {	}

		} catch(IOException ex) {
			// Errors are logged only while the session is open, so the read failure caused by
			// disconnect closing comm stays silent.
			if( !closed ) { if( isTcp ) log(false,"Déconnexion"); }
		} catch(Exception ex) {
			if( !closed ) log(false,"Récep.trame : " + ex);
		}
		closed = true;
	}
	
	protected void envoiTrame(byte[] trame) throws IOException {
		comm.write(trame);
		if( closeSend ) disconnect();
	}
	
	
	
	public void log(Boolean sens, String fmt, Object... args) {
		panel.log(sens, fmt, args);
	}
	
	protected abstract byte[] getEnvoiTrame() throws Exception;
	protected void traiteRecep(byte[] datas) throws Exception {
		dataRec = datas;
		// ISO-8859-1 maps each byte to one char, so trmRec indexes line up with dataRec.
		trmRec = new String(dataRec, StandardCharsets.ISO_8859_1);
		decod.ttr = traiteRecep();
	}
	protected abstract Ttr traiteRecep() throws Exception;
	/**
	 * Reply made of a single byte: ACK (06h) or NAK (15h).
	 */
	protected Ttr traiteAckNak() {
		if( dataRec.length != 1 ) return Ttr.BAD_LENGTH;
		if( dataRec[0] == 0x06 ) return Ttr.ACK;
		if( dataRec[0] == 0x15 ) return Ttr.NAK;
		return Ttr.UNKNOWN;
	}
	
	/**
	 * Fabrique le code contact ID
	 * @return code : compte (4) + "18" + code info (9) [+ check]
	 */
	protected String contactID(boolean check) {
		// The codInf field is rewritten here. Example: traNum "123" and codInf "13020101" become
		// codInf "113020101", and the code "0123"+"18"+"113020101", the account being the last
		// four digits of traNot10.
		codInf = LString.truncate(codInf, 9);
		if( codInf.length() < 9 ) codInf = "000000000".substring(codInf.length()) + codInf;
		if( codInf.startsWith("0") ) codInf = "1" + codInf.substring(1);
		String traCod = traNot10.substring(6) + "18" + codInf;
		if( check ) traCod += contactIDcheck(traCod);
		return traCod;
	}
	/**
	 * Each digit counts its value, letters count from 10 at A, and '0' counts 10. The check is 15
	 * minus the sum mod 15, written 1-9 or A-F, so the total with the check is a multiple of 15.
	 * For "012318113020101" the sum is 64, 64 mod 15 = 4, giving 11 = 'B', and 64+11 = 75.
	 */
	protected char contactIDcheck(String traCod) {
		int chk = 0;
		byte data[] = traCod.getBytes();
		for( byte c : data ) {
			byte add = (byte)(c <= '9' ? (c-'0') : ((c+10)-'A') );
			chk += (add!=0 ? add : 10);
		}
		chk = 15 - (chk%15);
		chk = (chk<=9 ? (chk+'0') : (chk-10+'A'));
		return (char)chk;
	}

	public byte valCharCID( byte c ) {
		if( c == '0' ) return 10;
		return (byte)(c<'A' ? (c-'0') : (c+10-'A'));
	}

	protected int random(int max) { return (int)(Math.random()*max); }
	protected int random(int min, int max) { return (min + (int)(Math.random()*(max-min))); }
	public String getCodInf() { return codInf; }
	public FmtElx getFormat() { return FmtElx.C_ID; }
	public int getCryptLen() { return 0; }
	public int getMaxNumFrontal() { return -1; }
	public boolean isGenInfo() { return true; }
	public void setCloseSend() { closeSend = true; }

	
	/**
	 * Reads len unsigned bytes (at most 8 fit a long): {0x12, 0x34} gives 0x3412 little-endian and
	 * 0x1234 big-endian.
	 */
	public static long readInt(byte[] datas, int offset, int len, boolean little) {
		long value = 0;
		if( little ) {
			for( int i=0; i<len; i++ ) value |= (long)(datas[offset+i]&0xff) << (i<<3);
		} else {
			offset += len-1;
			for( int i=0; i<len; i++ ) value |= (long)(datas[offset-i]&0xff) << (i<<3);
		}
		return value;
	}
	public static int writeInt(byte[] datas, int offset, int len, boolean little, long value) {
		if( little ) {
			for( int i=0; i<len; i++ ) datas[offset+i] = (byte)((value>>(i<<3)) & 0xff);
		} else {
			offset += len-1;
			for( int i=0; i<len; i++ ) datas[offset-i] = (byte)((value>>(i<<3)) & 0xff);
		}
		return len;
	}
	public static int writeString(byte[] datas, int idx, String val, Object...args) {
		String values = LString.format(val,args);
		System.arraycopy(values.getBytes(), 0, datas, idx, values.length());
		return values.length();
	}
	public static int writeDatas(byte[] datas, int idx, byte[] block, int len) {
		System.arraycopy(block, 0, datas, idx, len);
		return len;
	}
	public static int writeDatas(byte[] datas, int idx, byte[] block) {
		System.arraycopy(block, 0, datas, idx, block.length);
		return block.length;
	}
	
	private final static short[] UserNo400 = { 313, 574, 604, 607, 625, 642, 652, 653 };
	private final static short[] Zone__400 = { 461, 465, 416, 423, 426, 427, 428, 432, 433, 434 };
	/**
	 * Parses characters 1 to 3 as a number. If character 1 is not '4', only numbers in UserNo400
	 * give true; if it is '4', any number gives true except those in Zone__400. Example: "1130"
	 * gives false, "1401" true, "1461" false.
	 */
	public static boolean isCidUser(String codInf) {
		short cid_num = (short)(int)LUty.convExactNumber(codInf.substring(1, 4));
		if( codInf.charAt(1) != '4' ) {
			for( short test : UserNo400 )
				if( cid_num == test ) return true;
			return false;
		} else {
			for( short test : Zone__400 )
				if( cid_num == test ) return false;
			return true;
		}
	}
}
