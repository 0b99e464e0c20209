package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.bdd.enregistreurs.Enreg;
import com.telvalia.lib.metier.objets.Alerte;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.Protocole;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.net.ProtocoleEvent;
import com.telvalia.lib.net.ProtocoleListener;
import com.telvalia.lib.net.dialogue.Dialogue;
import com.telvalia.lib.net.dialogue.SimpleAck;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.message.TypeMessage;
import com.telvalia.lib.net.transport.IOFactory;
import com.telvalia.lib.surveil.PollingListener;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LFichier;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LFormatSec;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe mère des protocoles de réception des alarmes
 *<ul>
 *<li>SIA
 *</ul>
 */
public abstract class ProtoAlarm implements Protocole
{

public static final String 
	CLE_POLLING            ="polling",      // clé interne par defaut pour identifier type de messages
	CLE_DIVERS             ="divers",       // clé interne par defaut pour identifier type de messages
	CLE_TRAME_SOURCE       ="PR_trameSrc",  //              "                   "                  "
	CLE_ACK                ="PR_ack",	    //              "                   "                  "
	FIN_ALA_CNS            ="999",          // code fin d'alarme ou cns
	SIA_CODES_USER         = 
		  "BC|CE|CF|CJ|CK|CL|CP|CQ|CR|DA|DB|EE|JD|JH|JP|JS|JT|JV|JX|JY|JZ|OC|OH|OJ|OK|OL|OP|OQ|OR|OT|RX";

private static final long
	DELAI_RECONNECT        = 10 * 1000,     // délai de ReConnection (ms)
	DELAI_ATTENTE_CNX      = 30 * 1000;     // délai d'attente si connexion inactive (ms)

public static final int TIMEOUT_RECEIVE=1000;// Time out de lecture dans InputStream (ms)

private static final int 
	TIMEOUT_RECEP_TRAME    = 2000,          // délai de réponse max du  transmetteur (ms)
	TIMEOUT_HORSTRAME      = 3000,          // délai max mini pour hors trame (ms)
	TIMEOUT_DOUBLE         = 3000;          // délai double trame (ms)
private static final long
	TIMEOUT_FLUSHED        = 60 * 1000;     // délai max avant vidange considérée faite (ms)
private static final int
	MAX_NAK                = 3,             // Nbr max de (Nak+1) consécutifs
	MAX_FORCE_ACK          = 20;            // Nbr max de (Nak+ackFORCE) consécutifs

private static String videoFolder;          // Dossier de sauvegarde des vidéos

public static enum EtatTrame     {DEBUT,    // début de trame
	                              ENCOURS,  // trame en cours : lecture caractères
	                              FIN};     // fin trame de trame
protected static enum EtatDecode {NUL(""),  // trame non décodée
                                  TIMOUT_FIN("TimeOut fin"),  // trame lue par TimeOut (fin non vue)
								  OK("OK"),      // vérif ok
								  IGNOREE("Ignorée"),    // vérif ok mais trame ignorée
	                              INCONNUE("Fct inconnue"),  //trame valide mais fonction inconnue
	                              ERREUR("ERREUR"),  // erreur de vérification
								  ACCEPTABLE("Acceptable");  //code au-dela des normes mais traité quand même
	private final String libelle;
	EtatDecode(String lib) {libelle=lib;}      //Constructeur
	public String getLibelle() {return libelle;}//Libellé du type de message
}
public static enum EtatRecep    {NUL,       // type de réception inconnue
	                             DOUBLE,    // trame double
	                             DIVERS,    // trame diverse : trace et ack uniquement
	                             POLLING,   // polling
								 INFO,      // données à enregistrer
								 LDD};      // levée de doute
public static enum LddType     {NUL,      // Pas de LDD
	                            DEBUT,    // Entête de LDD : contient le nom (avec extension)
	                            FIN,      // Fin de LDD
								JPG,      // image fixe
								AVI,      // Vidéo AVI
								MPG,      // Vidéo MPEG
								MP4,      // Vidéo MP4
								WAV,      // Son au format WAV
								MP3;      // Son au format MP3
	public static LddType getFor(String type) 
	{
		// "IMG" is an alias for JPG. Other names must match an enum constant exactly; anything
		// else gives NUL.
		if (type.equals("IMG")) return JPG;
		for (LddType ldt : values()) if (ldt.name().equals(type)) return ldt;
		return NUL;
	}
	/**
	 * Relies on declaration order: every constant from JPG onward is a data type, so new data
	 * types must be declared after FIN.
	 */
	public boolean isData()  {return ordinal()>=JPG.ordinal();}
	public boolean isVideo() {return this==AVI || this==MPG||this==MP4;}
	public boolean isSon()   {return this==WAV || this==MP3;}
	public String getFileExt()
	{
		switch (this)
		{
		case JPG: return "jpg";
		case AVI: return "avi";
		case MPG: return "mpg";
		case MP4: return "mp4";
		case WAV: return "wav";
		case MP3: return "mp3";
		default:  return null;
		}
	}
}
protected static enum EtatAck   {NUL,       // réponse inconnue
                                 NAK,       // réponse Nak
								 UNKOWN,    // réponse tardive
								 ACK};      // réponse Ack
protected static enum TraceType {CONNECT("     Connexion",'E'),      // (Etape de gestion)
                                 HORS_TRAME("---- HorsTrame",'R'),   // (hors trame)
                                 TRAME("==== Trame",'R'),            //    (trame)
                                 CHIFFREMENT("     Déchiffrage",'-'),//     (déchiffrement)
                                 DECODAGE("     Décodage",'-'),     //    (décodage)
								 INFO("     Info Reçue",'-'),        //     (info)
								 SCRUTATION("==== Demande",'E'),      // (scrutation)
								 REPONSE("     Réponse",'E'),        //     (Réponse)
                                 ERREUR("---- ERREUR",'-'),          //    (erreur)
                                 DIVERS("---- Divers",'-'),          //    (divers)
								 TIMEOUT("---- TimeOut",'-'),         //    (TimeOut)
								 ALERTE("++++ Alerte",'-'),           //    (Alerte)
								 COMMANDE("#### Commande",'E'),       //    (Commande)
								 CLOSE("******** FERMETURE VOIE ********",'-'); //(Fermeture voie)
	final String libelle;
	final char sens;
	TraceType(String lib,char s) {libelle=lib;sens=s;}//Constructeur
	public String getLibelle() {return libelle;}
	public char getSens() {return sens;}
}
public static class Params//paramètres supplémentaires dans le message décodé
{
	public static final String
		etatInfo="etaInf", // Trace : Traitement de la trame : etat de la réception (type de trame)
		lddType ="lddTyp", // Type de données reçues dans un LDD
		textInfo="txtInf"; // Texte explicatif de l'info reçue
}
public static class Fields      // Champs des messages
{
	public static final String 
	    sequence="seq",  // Numéro de séquence du message (optionnel)
        datFrt  ="dtf",  // Date/heure du message         (optionnel)
	    numTra  ="not",  // Numéro de transmetteur        (requis)
	    codInf  ="cod",  // Code de l'information         (requis)
	    libelle ="lib",  // Libellé : message        (optionnel)
        mesure  ="mes",  // Mesure : ex: 07.56          (optionnel)
        texte   ="txt",  // Texte libre                          (optionnel)
		period  ="per",  // Délai de scrutation          (optionnel)
		xml     ="xml",  // Structure XML                        (optionnel)
		proto   ="pro",  // nom du protocole                     (optionnel)
 	    format  ="fmt",  // format de code
		voie    ="voi",  // identifiant voie reception
		ligne   ="lig",  // identifiant ligne reception
	    appelant="app",  // Identifiant du poste appelant
	    numSda  ="sda",  // Numéro sous-adresse
		nbrFifo ="nbr",  // Nombre d'infos dans la pile du transmetteur (-1 si inconnu)
	    lddType ="lddTyp",//Type de données reçues dans un LDD
		lddNumero="lddNum",//Numero de la données reçues dans un LDD
		lddLib  ="lddLib",//Libéllé de la données reçues dans un LDD
		lddData ="lddDat",//Données du fichier LDD
		lddJobID="lddJobID", //Identifiant de Job du fichier LDD
		geoloc  ="geo",  //Géolocalisation reçue dans une info
	    levDoute="ldd",  //Numero de levée de doute
	    enreg   ="enr",  // Nom de l'enregistreur 
		chauffeur="chf", // Nom du chauffeur
		modeRecep="modRec",// Mode de réception de l'info : InfoRecue.ModeRecep
		modeAla ="modAla",// Mode d'alarme : 0:OK / 1:Repos / 2:Travail
		newsId  ="newsId",// Identifiant de notification
		numRel  ="numRel",// Numéro de relai dans le message d'identification d'appel
		cnsEtat ="cnsEtat",// Etat de la surveillance (1/0)
		rsiID   ="rsiID";        // Identifiant de site RSI
	public static String
		noDiffHeure=                 // Pas de vérification de différence d'heure
		           "noDiffH";        // indiqué dans le message 
}
protected List <MessageMax> tabMessages;  //liste d'enregistrements décodés
protected int idMessage;                  // n° message
private int cptNak,cptAckForce;           // cpt NAK et ackForcé consécutifs
private int cptTotalTrames,// Cpt total trames recues                     (sessions terminées)
            cptTotalMsg,   // Cpt total messages en pile                   (sessions terminées)
            cptTotalInfos, // Cpt total Infos recues                       (sessions terminées)
            cptTotalAck,   // Cpt total Acks                               (sessions terminées)
			cptTotalNak,   // Cpt total Naks                               (sessions terminées)
			cptTotalAckForce; // Cpt total AcksForces - sans détection erreur(sessions terminées)
protected EtatTrame etatTrame;      // état des trames
protected EtatDecode etatDecode;    // état du décodage de la trame
protected EtatRecep etatRecep;      // état de la réception du message
protected EtatAck etatAck;          // état de la réponse du message
protected LddType lddType;          // Type de donnée ou pas de LDD
protected String strDecod;          // texte du décodage de la trame
protected LTimeout topFin;          // Timer de décodage fin de trame (en désordre)
protected VecteurByte trmHtr;       // Réception de caractères hors trame
public VecteurByte trmRec;          // Réception de trame en cours
protected Voie voie;                // Voie de réception
private   boolean connect;          // vrai si connect demandé + passage locked
private   boolean flushed;          // vidange faite avant lus dépiler
private   boolean client;           // mode client/serveur (false si serveur)
private   PollingListener signalPolling;// Signal de polling
private IOFactory factory;          // Factory de connection au transmetteur
private final List <ProtocoleListener> listeners = new LinkedList<>();
private final LTimeout 
           timeoutFlushed,// Premier temps d'attente de vidange ou polling
           timeoutHtr,     // Timeout hors trame
           timeoutDouble;  // Timeout double trame
private final VecteurByte trmOld;   // trame decodée (detect double)
private int id=0;                   // identifiant de dialogue demandé
private HandlerAlarme handler;      // Handler du dialgue alarme
private final LFormatDate fmtDate=new LFormatDate(15*1024);//Formatage de la date
                   
protected MessageMax factoryAlarme() 
	{MessageMax msg=MessageMax.getCommande("alarme");
	 // idMessage is bumped for every message created, including generated alerts and DIVERS acks.
	 msg.putParametre("id",++idMessage);
	 // The live trmRec buffer is passed by reference. It is reset at the start of each frame, so
	 // the dialogue must read it before the next frame arrives.
	 msg.putParametre(CLE_TRAME_SOURCE,trmRec);  // Transmission de la trame trace
	                                             // (accés à al trame source depuis le dialogue)
	 msg.setData(new Donnees("Alarme"));         // Nouveau buffer
	 return msg;}      // création d'un message alarme
public ProtoAlarm(Voie v)
{
	voie=v;
    connect=true;
	setFactory(voie.getFactory());
	trmHtr=new VecteurByte(128,32); trmRec=new VecteurByte(128,32); trmOld=new VecteurByte(128,32);
	trmHtr.setCharset(LString.Charset1252);trmRec.setCharset(LString.Charset1252);trmOld.setCharset(LString.Charset1252); //Format d'octet par défaut
	topFin=new LTimeout(TIMEOUT_RECEP_TRAME);//valeur temporaire utilisée hors session
    timeoutHtr=new LTimeout(TIMEOUT_HORSTRAME);
	timeoutDouble=new LTimeout(TIMEOUT_DOUBLE);
	timeoutFlushed=new LTimeout(TIMEOUT_FLUSHED);
}
/**********************************************************************************
 * Détection de vidange passé le premier temps de pollingManquant
 **********************************************************************************/
public void setVidange(boolean b) {flushed=b;if (!flushed) timeoutFlushed.restart();}
public LTimeout getFlushedTimeout() {return timeoutFlushed;}
public boolean isVidange() 
{
	// Once TIMEOUT_FLUSHED has passed since setVidange(false), the flush is taken as done, even if
	// the transmitter never reported an empty FIFO.
	if (timeoutFlushed.isOut()) flushed=true;
	return flushed;
}
/**********************************************************************************
 * Accés à la conenction
 **********************************************************************************/
public IOFactory getIOFactory() {return factory;}
public synchronized void setFactory(IOFactory f) {factory=f;}
/**********************************************************************************
* paramètres du polling / re-scrutation contrôle par la porte<br>
* (debugIndex: position de lecture, maxWait: dernière attente de polling)
**********************************************************************************/
public void setPollingListener(PollingListener poll) {signalPolling=poll;}
/**********************************************************************************
* Obtient le premier message décodé dans l'entrée<br>
* (en IO Direct : obtient les messages suivant dans une trame)
* return Message reçu (une clé est toujours rajoutée: MessageMax.KEY_COMMANDE)
* throws IOException Si erreur lecture du flux (connection perdue etc...)
**********************************************************************************/
public MessageMax getMessage() throws IOException
{
	if (tabMessages==null || tabMessages.isEmpty()) try
	{
		tabMessages=getMessagesProto(); //Obtien les messages de la trame
	}
	catch (ExceptionProtoDecod dcd)// Erreur de décodage
    {
		writeLog(TraceType.DECODAGE,dcd.getMessage());
		throw dcd;
    }
	catch (IOException ioe)        // Erreur IO de la connection
    {
		String libErr="Erreur IOException : "+ioe;
		Throwable cause=ioe.getCause(); if (cause!=null) libErr+=" ("+cause+")";
		writeLog(TraceType.ERREUR,libErr);
		throw ioe;
    }
	cptTotalMsg++;
    return tabMessages.remove(0); //extraire ds liste
}
/**********************************************************************************
 * Décodage des messages d'une trame. <br>
 * trame et etats sont misà jour.
 * @return tableau de liste de messages décodés de la trame.<br>
 * throws IOException Si erreur lecture du flux (connection perdue etc...)
 **********************************************************************************/
public List <MessageMax> getMessagesProto() throws IOException,ExceptionProtocole
{
	List <MessageMax> tabMsg;
	// The loop runs until a frame either decodes into messages or set an ack state; frames with
	// errors and nothing to acknowledge are read again silently.
	do
	{
		etatTrame=EtatTrame.DEBUT; etatDecode=EtatDecode.NUL; strDecod=""; etatRecep=EtatRecep.NUL; lddType=LddType.NUL;etatAck=EtatAck.NUL;
		trmRec.raz();
		getTrameComplete();	   // lire caractères pour constituer une trame
		setDebugIndex(1000);
		writeLog(TraceType.TRAME,trmRec);
		setDebugIndex(2000);
		tabMsg=null; //si erreur
		if (etatDecode==EtatDecode.OK)
		{
			setDebugIndex(2100);
			etatTrame=EtatTrame.DEBUT;       // Trame de décodage de nouveau utilisable
			tabMsg=getInfoMessages();        // Obtient la pile des infos (en double selon transmetteur)
			// A correctly read frame resets both consecutive counters, so only unbroken runs of
			// bad frames lead to a forced ACK or a channel stop.
			cptAckForce=0;cptNak=0;          //Trame reçue correctement
			setDebugIndex(2200);
		}
		else
		{
			writeLog(TraceType.ERREUR,"Erreur réception trame complète : "+etatDecode.toString());
		}
		setDebugIndex(3000);
		if (etatAck!=EtatAck.NUL)
		{
			setDebugIndex(4000);
			if (tabMsg==null) tabMsg=new LinkedList<>();//Tableau de messages
			// When no message was decoded but an ack is still due, a DIVERS message is made so
			// that SimpleAck can answer the transmitter. setMessage also overwrites etatRecep and
			// etatAck.
			if(tabMsg.isEmpty()) tabMsg.add(setMessage(factoryAlarme(),CLE_DIVERS,EtatRecep.DIVERS,EtatAck.ACK));
		}
		setDebugIndex(5000);
	}
	while (tabMsg==null || tabMsg.isEmpty());// sortir si trame valide ou acquitté
	setDebugIndex(6000);
	if (etatRecep==EtatRecep.INFO) // Si info reçue
	 {
		if (!timeoutDouble.isOut()) // Si double vu dans la période de timeoot
		{
			// Consecutive identical INFO frames inside the double window are flagged DOUBLE; the
			// window is forced each time, so a repeated frame keeps extending it rather than
			// letting it expire.
			if (trmRec.length()==trmOld.length() && Arrays.equals(trmRec.toArray(),trmOld.toArray()))
			{
				etatRecep=EtatRecep.DOUBLE;
			}
			timeoutDouble.force();  // Force pour étendre la période de douette
		}
		trmOld.raz();
		trmOld.add(trmRec.toArray()); //Mis à jour de la trame old en cours
	 }
	setDebugIndex(7000);
	String libelle=strDecod.isEmpty()?"":" / "+strDecod;
	writeLog(TraceType.DECODAGE,String.format("Décod: %s / Récép: %s / Réponse:%s%s",etatDecode.toString(),etatRecep.toString(),etatAck.toString(),libelle));
	setDebugIndex(8000);
	for (MessageMax msg : tabMsg)//Pour chaque message
	{
		setDebugIndex(8100);
		msg.putParametre(Params.etatInfo,etatRecep);
		msg.putParametre(Params.lddType,lddType);
		String cmd=(String)msg.getParametre("commande");
		// Only "alarme" commands are enriched; cmd is read with no null check, so each message
		// must carry a "commande" parameter.
		if (etatRecep==EtatRecep.INFO && cmd.equals("alarme"))
        {
			setDebugIndex(8200);
			//Analyse d'une nouvelle réception d'info
			sendAlerte(voie.getAlerteReception(),false,null);
			//Préparation du message d'info
			setDebugIndex(8201);
			Donnees data=msg.getData();
			data.setChamp(Fields.voie,voie.getId()); //Identifiant voie
						String trans=(String)msg.getData().getChamp(Fields.numTra);trans=trans==null?"*err*":trans;
			String code =(String)msg.getData().getChamp(Fields.codInf);code =code ==null?"*err*":code ;
			// format may be absent (Telcom SIA frames, unknown TelvaliaD fmt): the log then shows
			// no format label.
			Format format=(Format)msg.getData().getChamp(Fields.format);code=formatCode(code,format);
			data.setChamp(Fields.codInf,code);
			Date date=(Date)msg.getData().getChamp(Fields.datFrt);
			// With the "horodatage" channel parameter set, reception time always replaces the
			// transmitter's own timestamp.
			if (date==null || Enreg.readBool(voie.getParametre("horodatage"),false)) {date=new Date(); data.setChamp(Fields.datFrt,date);};
			String newTra=Transmetteur.formatNumero(trans,false); //convertir 11 ==> 0011
			String paramSda=voie.getParametre("sda");
			if (!LString.isEmpty(paramSda))
			{
				String numSda=(String)data.getChamp(Fields.numSda);
				if (numSda!=null && !numSda.isEmpty())
				{
					newTra=Transmetteur.formatNumero(getNumTransSda(newTra,paramSda,numSda));//convertir si necessaire (surtheque,....)
				}
			}
			String prefix=voie.getParametre("prefixe");
			if (!LString.isEmpty(prefix)) newTra=prefix+newTra;//utiliser pour distinguer les info de photos (photo.dialDonnees)
			String traceTra;
			if (newTra.equals(trans)) traceTra="";
			else {traceTra=trans+">"; msg.getData().setChamp(Fields.numTra,newTra);} //utiliser le nouveau
			// The text info is always taken from the first message of the frame, even for the
			// later messages.
			String libInfo=null; if (!tabMsg.isEmpty()) libInfo=(String)tabMsg.get(0).getParametre(Params.textInfo);
			String txtInfo=libInfo==null?"":" / "+libInfo;
			Integer nbrFifo=(Integer)msg.getData().getChamp(Fields.nbrFifo);
			// A FIFO count of 0 or 1 means the transmitter's backlog has been emptied, so
			// clock-difference checks in upMessage become valid.
			if (nbrFifo!=null) setVidange(nbrFifo<2);//vidange :squeeze de la fifo
			setDebugIndex(8300);
			writeLog(TraceType.INFO,String.format("### Info trans[%s%s] %s[%s] date[%s]%s",traceTra,newTra,format==null?"":format.getLibelle(),code,fmtDate.formatte(date),txtInfo));
			cptTotalInfos++;
			setDebugIndex(8900);
        }
	}
	setDebugIndex(9000);
	return tabMsg;
}
/*****************************************************************************************
 * Conversion du numéro de transmetteur en Sda si necessaire.
 * @param numTra    : numéro transmetteur (provisoire)
 * @param paramSda  : paramètre des sda "5=ZONE1/6=ZONE2/7=ZONE3:ZONE4/8=ZONE5"
 * @param numSda    : numéro de sous-adresse provenant du transmetteur "12"
 * @return nouveau numéro de transmetteur selon l'encodage SdaTheque (5/6/7/8)
 *****************************************************************************************/
private String getNumTransSda(String numTra,String paramSda,String numSda)
{
	String[] slash=paramSda.split("/");
	for (String sl : slash)
	{
		String[] egal=sl.split("=");
		if (egal.length==2)
		{
			String[] sdas=egal[1].split(",");
			// Format rule: groups are separated by '/', "pattern=sda,sda". The first group whose
			// list holds numSda, after trimming, wins. Groups without exactly one '=' are skipped.
			for (String s : sdas) if (s.trim().equals(numSda)) return substNumSda(numTra,egal[0].trim());
		}
	}
	return numTra;
}
/*****************************************************************************************
 * Substitution du numéro de sda dans le numéro de transmetteur
 * @param numTra    : numéro transmetteur (provisoire)
 * @param numSda    : numéro de sous-adresse provenant Sdathèque "5/6/7/8"
 * @return nouveau numéro de transmetteur
 *****************************************************************************************/
private String substNumSda(String numTra,String numSda)
{
	// Only the rightmost min(len sda, len tra) characters are processed, so the result can be
	// shorter than numTra. Example: numTra "0011", sda "5" gives "5".
	int len=LCompare.plancher(numSda.length(),numTra.length());
	char[] newNum=new char[len];
	for (int i=0;i<len;i++)
	{
		int iTra=numTra.length()-len+i;
		int iSda=numSda.length()-len+i;
		char cTra= iTra>=0?numTra.charAt(iTra):'0'; //Partie fixe (de droite à gauche)
		char cSda=iSda>=0?numSda.charAt(iSda):'_';  //Partie substitution (de droite à gauche)
		// Any letter or digit in the sda pattern replaces the character at that position. Other
		// characters such as '_' keep the transmitter digit. Example: "0011" with "5_" gives "51".
		newNum[i]=Character.isLetterOrDigit(cSda)?cSda:cTra;
	}
	return String.valueOf(newNum);
}
/*****************************************************************************************
 * Formatage du code
 * @param code code issu du décodage
 * @param format Format issu du décodage
 * @return code formaté
 *****************************************************************************************/
private String formatCode(String code, Format format)
{
	if (format==null) return code;
	if (format.isSia() && code.length()>=8)
	{
		FormatCode fmtCod=FormatCode.get(format);
		if (fmtCod.getTypeEntite(code)!= TransEntite.Type.PARTITION) return code; //pas de partition
		int area=(int)LUty.convDecimal(code.substring(2,4));
		// For a SIA partition code, area 00 (characters 2..3) takes the last two zone characters
		// (from index 6) and the zone becomes "0000". Example: "BA00" + "12" + "34" gives
		// "BA340000".
		if (area==0)  code=String.format("%.2s%.2s0000",code,code.substring(6));//Remplacer zone par 0000
	}
	return code;
}
protected void setDebugIndex(int idx)
{
	if (signalPolling!=null) signalPolling.setDebugIndex(idx); 
}
protected int getDebugIndex () {return signalPolling==null?0:signalPolling.getDebugIndex();}
/****************************************************************************************************
* Retourne uniquement sur la réception d'une trame complète.<br>
* etatTrame : fixe l'état de la trame<br>
* trame  : contient la trame à décoder (ts caractères relatif au décodage es Acks)<br>
* etatDecode : fixe l'état du décodage<br>
****************************************************************************************************/
private void getTrameComplete() throws IOException
{
  while (etatTrame!=EtatTrame.FIN)
  {
	try
	{
		int b;
		if (signalPolling!=null) signalPolling.polling();
		// The socket read is the only point where the receive timeout applies; a
		// SocketTimeoutException from here drives idleReception and the topFin end-of-frame
		// fallback.
		b=factory.getInputStream().read();     //une lecture DOIT obligatoirement être faite ici car c'est le seul endroit où l'on peut mettre un timeout
		if (b==-1) throw new IOException();
		if (etatTrame==EtatTrame.DEBUT)        //debut de trame demandé... (ou nouv fct)
		{
		  etatDecode=EtatDecode.NUL;           //non encore décodé
		  etatRecep=EtatRecep.NUL;
		  // isTrameDebut may also handle single ACK/NAK bytes itself, as the abstract contract
		  // notes.
		  if (isTrameDebut(b)) //Attente trame valide
		  {
			  if (trmHtr.length()>0) 
				  {writeLog(TraceType.HORS_TRAME,"Reçu hors Trame - ["+LString.dumpVecteur(trmHtr,null)+"]");
				   trmHtr.raz();}//trace si lus précédemment
			  etatTrame=EtatTrame.ENCOURS; etatDecode=EtatDecode.NUL; etatRecep=EtatRecep.NUL; //etat en cours de décodage
			  trmRec.raz(); topFin.restart();//raz timer autorisé ds la session
		  }
		  else                                  //mise en garde de caractères hors trame
		  {
			  if (trmHtr.length()<=0) timeoutHtr.restart();//départ timeout	
			  // Only the first 100 out-of-frame bytes are kept for the trace; later bytes are
			  // dropped until the buffer is reset.
			  if (trmHtr.length()<100) trmHtr.add((byte)b); //mémo jusqu'à 100 octets hors trame
			  // Out-of-frame bytes that keep arriving for longer than TIMEOUT_HORSTRAME count as
			  // one decoding error, which can lead to a NAK, a forced ACK, or the channel
			  // stopping.
			  if (timeoutHtr.isOut()){ 
				  writeLog(TraceType.HORS_TRAME,"Reçu hors Trame - ["+LString.dumpVecteur(trmHtr,null)+"]");//trace si timeout out
				  trmHtr.raz(); 
				  if (traiteErrorDecod()) continue;
				  else return;
			  }
		  }
		}
		if (etatTrame==EtatTrame.ENCOURS) //en cours depuis un début de trame...
		{
		  // If the gap since the last byte exceeded topFin, the frame is closed as TIMOUT_FIN, but
		  // the current byte is still appended below, so it ends up in the timed-out frame.
		  if (topFin.isOut()) {etatTrame=EtatTrame.FIN; etatDecode=EtatDecode.TIMOUT_FIN;}//timeout out, envoi le reste de la trame
		  trmRec.add((byte)b);
		  // topFin is restarted after every byte, so it measures the silence between bytes, not
		  // the total frame length.
		  topFin.restart();
	      if (isTrameFin(b)) {etatTrame=EtatTrame.FIN; etatDecode=EtatDecode.OK;break;}//arret si bonne conn01
		}
	}
    catch (SocketTimeoutException e)//pas de réception de caractères ds le time out
	{
		// Outside a frame a read timeout is normal idle time; inside a frame it only ends the
		// frame once topFin has run out.
		if (etatTrame!=EtatTrame.ENCOURS) idleReception();// Temp idle possible hors session
		else if (topFin.isOut()) {etatTrame=EtatTrame.FIN; etatDecode=EtatDecode.TIMOUT_FIN;}//timeout out, envoi le reste de la trame
	}
	catch (IOException ioe) // Erreur sur la connection
    {
		// Any other I/O error closes the connection before the exception is rethrown, so the
		// reconnect logic in run always starts from a closed factory.
		factory.close(); throw ioe;
    }
  }
}
protected void idleReception() throws IOException
{
	// A new connection found during idle re-runs the connect hook before idle processing.
	if (factory.isNewConnect()) connect();               //Re-Initialisation si reconnexion
	boolean ala=voie.isNouvelleAlarme(),fin=false;       //Pas de surveillance trame si pas new alarme
	if (!ala){fin=voie.isFinInterphonie();               //fin phonie ?
              if (fin) writeLog(TraceType.COMMANDE,">>> ProtoAlarm : fin d'interphonie");}
	idleProtocole(ala,fin);                              //idle du protocole
}
/**
 * par defaut : NOP si aucune alarme ou fin de phonie
 * @param alarme
 * @param finPhonie
 */
protected void idleProtocole(boolean alarme,boolean finPhonie) {}  //Hook d'idle reception : teste fin dialogue ou nouvelle alarme si interphonie
/**************************************************************
* Décodage de la trame<br>
* trame  : contient la trame à décoder (ts caractères en ENtrée)<br>
* etatDecode : fixe l'état du décodage<br>
**************************************************************/
abstract List <MessageMax> getInfoMessages() throws ExceptionProtocole;
/********************************************************************************
* Contole si caractère correspond à un début de trame valide
* ATTENTION: gestion du Nak/ACK inclus
* @param octet  : caractère lu dans le flux
* @return true si debut de trame
********************************************************************************/
abstract boolean isTrameDebut(int octet);
/********************************************************************************
* Contole si caractère correspond à un fin de trame valide
* ATTENTION: gestion du Nak/ACK inclus
* @param octet  : caractère lu dans le flux
* @return true si fin de trame
********************************************************************************/
abstract boolean isTrameFin(int octet);
/****************************************************************************************************
 * Transmet le message demandé au transmetteur
 ****************************************************************************************************/
public final void sendMessage(MessageMax m)       //La méthode provoque l'appel de l'implémentation
  {
    for (ProtocoleListener l:listeners)
      l.messageSent(new ProtocoleEvent(this,m,System.currentTimeMillis()));
  }
/****************************************************************************************************
 * Transmet une réponse au message demandé : renvoie la réponse donnée
 ****************************************************************************************************/
public void answerMessage(MessageMax m,MessageMax answer)// Surcharge créé pour le MAJ dynamique ds les messages de réponses
  {
    sendMessage(answer);
  }
 
/****************************************************************************************************
 * Envoi le message d'acquittement à donner au transmetteur : a en particulier une étape de scrutation trames infos/Nak/Ack
 ****************************************************************************************************/
public MessageMax ackMessage(MessageMax m) throws IOException
	{
		if (m!=null)                                  //vérif acquittement valide ?
		{
			// Generated (non-received) messages and messages whose CLE_ACK is NUL send nothing. A
			// null m always sends, which is the NAK/forced-ACK path.
			if (getModeRecep(m)!=InfoRecue.ModeRecep.RECUE) return null;
			if (m.getParametre(CLE_ACK)==EtatAck.NUL) return null;	
		}
	    byte[] ack=getAckMessage(m);
	    sendTrame(ack,TraceType.REPONSE);   // sendTrame doit etre contrenu dans le orotocole
		cptTotalAck++;
		// After each acknowledgement the double-frame window restarts, so a resend that follows an
		// ACK within TIMEOUT_DOUBLE is seen as a double.
		timeoutDouble.restart();
	    return null;
	}
/**********************************************************************************************
 * Message d'acquittement à envoyer
 **********************************************************************************************/
abstract byte[] getAckMessage(MessageMax m);
/**
 * Traces only after a successful write; a write failure propagates with no trace.
 */
protected synchronized void sendTrame(byte[] trame,TraceType trc) throws IOException
  {
    // A null trame, for example when getAckMessage has nothing to send, is a no-op.
    if (trame==null) return;
    sendTrame(trame); // envoi trame au transmetteur
    VecteurByte vb=new VecteurByte(trame,LString.Charset1252);
    writeLog(trc,vb);
 }
public synchronized void sendTrame(byte[] trame) throws IOException
  {
    if (trame==null) return;
    factory.getOutputStream().write(trame);
	factory.getOutputStream().flush();
  }
//Connection réellement effectuée avant son utilisation et si besoin (reconnection)
public void connect() throws IOException {}
public void disconnect() {}
public void addProtocoleListener(ProtocoleListener l) {listeners.add(l);}
public void removeProtocoleListener(ProtocoleListener l) {listeners.remove(l);}
/**********************************************************************************
 * Remplissage des infos alerte pour l'envoi de la trame d'alerte court <br>
 * Pour envoi d'un court si la sauvegarde en cours est de plus longue durée<br>
 * @throws java.io.IOException
 **********************************************************************************/
public void sendAlerte(Alerte.EtatAlerte alerte,boolean ala,String texte) throws IOException
{
	// The alert state decides whether a message is due for this alarm value; otherwise nothing is
	// sent.
	if (!alerte.isGenere(ala)) return;
	MessageMax msg=factoryAlarme();
	msg.putParametre(Params.etatInfo,EtatRecep.INFO);
	Donnees donnees=msg.getData();
	donnees.setChamp(Fields.modeRecep,InfoRecue.ModeRecep.GENEREE);  // Mode de réception spécifique
	donnees.setChamp(Fields.numTra,voie.getTransAlertes());// Numéro de transmetteur
	donnees.setChamp(Fields.codInf,alerte.getCodeActif()); // Code de l'alerte
	donnees.setChamp(Fields.datFrt,new Date());            // Position en tête donc pas d'infos (serveur)
	donnees.setChamp(Fields.texte,texte);                   // Donnée textuelle supplémentaire
	donnees.setChamp(Fields.format,Alerte.Type.getFormatCodes());//format de l'alarme

	// Goes through upMessage, but because the mode is GENEREE the dialogue and clock-check steps
	// are skipped and only the listeners are notified.
	upMessage(msg);                                        // Envoi du message d'alerte (flux de trame)
}
/**********************************************************************************
 * Obtient le mode de réception du message
 * @param msg
 * @return le mode de réception du message (enumération)
 **********************************************************************************/
public InfoRecue.ModeRecep getModeRecep(MessageMax msg)
{
	InfoRecue.ModeRecep mode=null;
	Donnees data=msg.getData(); if (data!=null) mode=(InfoRecue.ModeRecep)data.getChamp(Fields.modeRecep);
	// Messages with no data or no mode field count as received from the transmitter.
	return mode==null?InfoRecue.ModeRecep.RECUE:mode; // par defaut c'est une info reçue !
}
/**********************************************************************************
* Envoi du message au dialogue (sauvegarde etc...)<br>
* Envoi un bit d'activité si le message est une commande ou un ACK (pas les Naks!)<br>
* Envoi les alertes de différence d'heure et de trames invalides
* @param msg
**********************************************************************************/
private void upMessage(MessageMax msg) throws IOException
{
	if (getModeRecep(msg)==InfoRecue.ModeRecep.RECUE)
	{
		boolean dialog=false; //indication de dialogue ou pas
		TypeMessage typ=msg.getType();
		if (typ==TypeMessage.COMMANDE) dialog=true;
		// Only positive acknowledgements count as dialogue activity; NAKs do not.
		if (typ==TypeMessage.ACQUITTEMENT && msg.getParametre(CLE_ACK)==EtatAck.ACK) dialog=true;
		if (dialog)
		{
			sendAlerte(voie.getAlerteDialogue(),false,null);
			sendAlerte(voie.getAlerteTrameInvalide(),false,null);// Annulation
			
		}
		if (typ==TypeMessage.COMMANDE)
		{
			sendAlerte(voie.getAlerteTrameInvalide(),false,null);// Annulation
			// Clock-difference alerts are only judged once the backlog has been emptied, because
			// stored infos carry old timestamps. Messages flagged noDiffHeure are skipped.
			if (isVidange() && msg.getData().getChamp(Fields.noDiffHeure)==null)
			{
				// A missing or non-numeric "diff-max" leaves 0, which turns the check off.
				int difMax=0; try{difMax=Integer.parseInt(voie.getParametre("diff-max")); }catch(Exception e){}
				if (difMax>0) //Test différence si >0 et si vidange faite
				{
					Date dt=(Date)msg.getData().getChamp(Fields.datFrt);
					if (dt!=null)
					{
						// diff is positive when the transmitter clock is ahead; the alert fires
						// when |diff| > difMax seconds.
						int diff=(int)LDate.diffSeconds(dt,new Date()); //Positif si heure transmetteur en avance
						int absDif=diff<0?-diff:diff;
						LFormatSec fmtSec=new LFormatSec(diff);fmtSec.setShowSign(true);
						String texte=String.format("Différence : %s",fmtSec.getText());
						sendAlerte(voie.getAlerteDifferenceHeure(),absDif>difMax,texte);
					}
				}
			}
		}
	}
	ProtocoleEvent e=new ProtocoleEvent(this,msg,System.currentTimeMillis());
	for (ProtocoleListener l : listeners) l.newMessage(e);  // Envoi du message aux listeners
}
/****************************************************************************************************
 * Reception des ordres du transmetteur par messages gérés par la méthode newMessage()<br>
 * Ne se termine jamais tant que l'information n'est pas interrompue (doit se terminer à la destruction objet)
 ****************************************************************************************************/
@Override public void run()
{
  MessageMax msg;
  while (true)
	{
	// While the connection is turned off, the thread closes the factory and polls again every 30 s
	// instead of ending.
	if (!connect) {close("(en attente)");LUty.sleep(DELAI_ATTENTE_CNX);continue;}//Connection demandée inactive
	boolean errorDecod=false;
    try
      {
        msg=getMessage();                      //Obtention du message          
        upMessage(msg);                        //envoi event au listener
      }
    catch (ExceptionProtocole err)                          // Erreur de protocole
      {
		writeLog(TraceType.ERREUR,"ExceptionProtocole : "+err.getMessage());
		errorDecod=true;// peut etre à relancer (gestion du nak)
	  }
    catch (IOException err)                          // Erreur IO de la connection
      {
		if (traiteIOException(err)) continue;
		else return;
      }
	catch (Exception err)                          // Exception lors de la réception (peut-être dû à un pb du ChauffeurListener)
	  {
		writeLog(TraceType.ERREUR,"Exception en réception : "+err);
		Ressources.log(err);//trace complète de la pile
		errorDecod=true;
      }
	if (errorDecod)
	{
		if (traiteErrorDecod()) continue;
		else while (true) {LUty.sleep(1000);if (signalPolling!=null) signalPolling.polling();}
	}
  }
}
/**********************************************************************************
 * Gestion des erreurs de décodage des trames => envoi des alertes
 * @return false si plus de crédit de session du à la pérsistance d'erreur
 **********************************************************************************/
private boolean traiteErrorDecod()
{
	cptTotalNak++;cptNak++;etatAck=EtatAck.NAK;
	// Each bad frame counts as a NAK. On every MAX_NAK-th consecutive one (3) a forced ACK is sent
	// and counted. After MAX_FORCE_ACK (20) forced ACKs in a row, the channel stops. That is about
	// 60 bad frames with no good one between them.
	if (cptNak>=MAX_NAK)
	{
		try
		{
			cptTotalAckForce++;cptAckForce++;
			if (cptAckForce>=MAX_FORCE_ACK)
			{
				sendAlerte(voie.getAlerteTrameInvPersist(),true,null); //Alarme persistance trame invalide
				writeLog(TraceType.ALERTE,"N trames invalides consécutives ==> arrêt de la voie");
				return false;
			}
			sendAlerte(voie.getAlerteTrameInvalide(),true,null); //Alarme trame invalide
		}
		catch(IOException e) {Ressources.log(e);}
		writeLog(TraceType.ALERTE,"N trames invalides ==> ACK forcé");
		cptNak=0;etatAck=EtatAck.ACK;
	}
	// The ack bytes are always sent; whether they are a NAK or an ACK is left to getAckMessage,
	// using the etatAck set above. Send errors are ignored.
	try {ackMessage(null);} catch (IOException e) {} // Envoi NAK
	return true;
}
private boolean traiteIOException(IOException err)
{
	traceIOException(err);
	ProtocoleEvent e=new ProtocoleEvent(this,null,System.currentTimeMillis());
	for (ProtocoleListener l : listeners) l.error(e); // informer les listeners
	// After an I/O error the backlog is assumed to be present again, so clock checks stay off
	// until it has been emptied once more or TIMEOUT_FLUSHED runs out.
	setVidange(false);                               // Force non vidange temps erreur
	// Returning false ends run(). This happens only when the factory cannot reconnect.
	if (!factory.isReconnectable()) return false;    // Sortie du thread (fin)
	if (!connect) {LUty.sleep(DELAI_ATTENTE_CNX);  // Idle tant que pas connectable (changement directeur)
				   writeLog(TraceType.DIVERS,"(en attente)");
	               return true;}
	LUty.sleep(DELAI_RECONNECT);                     // Délai avant reconnection
	// A failed reconnect is only traced. The next read error goes through this method again,
	// giving a retry every DELAI_RECONNECT.
	try {factory.close();factory.connect();}
	catch (IOException e1) 
	{
		traceIOException(err);
	}
	return true;                                     // tentative de reconnection
}
private void traceIOException(IOException err)
{
	writeLog(TraceType.ERREUR,"--- I/O Exception en réception : "+err.getMessage());
}
public Object getNextId() {return ++id;}
public void setClient(boolean client) 
{
	this.client=client; 
}
public boolean isClient() {return client;}
public void setAlarmeHandler(HandlerAlarme out) {handler=out;}
public HandlerAlarme getAlarmeHandler() {return handler;}
public Voie getVoie() {return voie;}
public Dialogue getDialogueOut(String code) {return null;} // Par défaut
public Dialogue getDialogueIn(String code) // Par défaut
{
	switch (code)
	{
		case "alarme": return new DialogueReceptionAlarme(this,getAlarmeHandler());
		// Polling and divers messages only need a plain acknowledgement.
		case CLE_POLLING:case CLE_DIVERS:  return new SimpleAck(this);
		default: return null;
	}
}
/**
 * Trace : sans durée de validité
 * @param type   Type de la trace : synopsis et sens
 * @param message
 */
protected void writeKeepLine(TraceType type,String message)
{
	// Keep-line trace: written to the stream without the logPrint flush step that writeLog adds.
	voie.logStream(String.format("%-16s %s %s",type.getLibelle(),getLibSens(type),message));
}
/**
 * Trace + sauvegarde sur log
 * @param type   Type de la trace : synopsis et sens
 * @param message
 */
protected void writeLog(TraceType type,String message)
{
	writeKeepLine(type,message);
	voie.logPrint(null);
}
/**
 * Byte traces go straight to logPrint, with their length and a dump.
 */
protected void writeLog(TraceType type,VecteurByte vect)
{
	voie.logPrint(String.format("%-16s %s %d:[%s]",type.getLibelle(),getLibSens(type),vect.length(),LString.dumpVecteur(vect,null)));
}
private String getLibSens(TraceType type)
{
	if (type.getSens()=='R') return " <=";
	if (type.getSens()=='E') return "=> ";
	return "   ";
}
public void setConnect(boolean onOff)
{
	// Turning it off closes the current connection at once; run then waits in 30 s steps.
	connect=onOff;
	if (!connect) close("(en attente)");
}
public void close(String raison)
{
	try {factory.close();writeLog(TraceType.CLOSE,raison);}
	catch (IOException e) {}
}
/**********************************************************************************************
 * Utilitaires d'info sur la session
 **********************************************************************************************/
public int  getIdMessage()       {return idMessage;}
public int  getCptNak()          {return cptNak;}
public int  getCptAckForce()     {return cptAckForce;}
public int  getCptTotalTrames()  {return cptTotalTrames;}
public int  getCptTotalMsg()     {return cptTotalMsg;}
public int  getCptTotalInfos()   {return cptTotalInfos;}
public int  getCptTotalAck()     {return cptTotalAck;}
public int  getCptTotalNak()     {return cptTotalNak;}
public int  getCptTotalAckForce(){return cptTotalAckForce;}
public long getWaitTime() {if (signalPolling!=null) return signalPolling.getWaitTime() ; return -1;}

/**
 * Sets the receive and ack states of the whole frame as a side effect, not just of this message.
 */
protected MessageMax setMessage(MessageMax msg,String cleCommande,EtatRecep rec,EtatAck ack)
{
	msg.setType(TypeMessage.COMMANDE);
	msg.putParametre("commande",cleCommande);
	etatRecep=rec; etatAck=ack;
	return msg;
}
/*********************************
 * Dossier de sauvegarde des vidéos
 *********************************/
public static void setVideoFolder(String f) {videoFolder=LFichier.getPath(f);}
public static String getVideoFolder() {return videoFolder;}
public static boolean isVideoTraite() {return !LString.isEmpty(videoFolder);}

protected static final int // identifiants de protocole
      PROTO_AETA     =   1,//Aéta longueur      / format : 3 octets / 0 octet   ==> 3 octets / 1 octet
	  PROTO_CESA     =   2,//Nothomb CESAnew    / format : 5 octets / 0 octet   ==> 5 octets / 1 octet
	  PROTO_C_ID     =   3,//CONTACT ID         / format :
	  PROTO_DAITEM   =   4,//Daitem             / format :
	  PROTO_SCANCOM  =   5,//ScanCom            / format :
	  PROTO_SECOM    =   6,//SURTELEC SecoM     / format : compris ds le P_SIA car le format Surlec est par défaut le SIA
	  PROTO_SERIEE   =   7,//SIA série ancien   / format : 4 octets / 0 octet   ==> 4 octets / 1 octet
	  PROTO_SIA      =   8,// SIA                / format : 
	  PROTO_STRATEL  =   9,//SiaStratel         / format :
	  PROTO_SURTEC   =  10,// SSurtec            / format : 
	  PROTO_TRANSAL  =  11,//Transal            / format : 
	  PROTO_IMPULS   =  12,//Star Impulsions    / format :
	  PROTO_INTERPH  =  13,// Interphonies       / format : 
	  PROTO_BIOTEL   =  14,
	  PROTO_CESA300  =  15,
	  PROTO_PLATON   =  23,//PLATON             / format :
	  PROTO_ATTENDO  =  29,//FARMAN Attendo     / format : 3 octets / 0 octet   ==> 3 octets /
	  PROTO_WIT      =  33,
	  PROTO_ATRAL1   =  34;//ATRAL1 4 octets XXXX   / format :
protected static final int // identifiants de protocole
	  PROTO_PTI      =  37,// PTI (texte diagnostics) / Format : 4 octets / X stx 0  ==> 4 octets / XX stx 0  
	  PROTO_AMPHITEC =  38,//AMPHITECH alarmes protection hauteur / format : x<tab>123456<tab>
	  PROTO_NUMERO   =  43,
	  PROTO_FF49     =  48,//                   / format :   pas de trame vérif
	  PROTO_D43      =  49,//SES 17 octets DALLIANCE  / format : 17 octets / 0 octet   ==> 17 octets / 1 octet
	  PROTO_ANEP     =  54,//Note d'Astre  / format :
	  PROTO_BDONNE   = 189,//SecoM alarme / format : pas de trame vérif
	  PROTO_SECOM3   = 190,//SecoM 3 autoCompo / format : 
      PROTO_BIRDY    =240;
}
