package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProtoVisual extends ProtoAlarm
{

  //----------------------------------------
  // Déclarations

  static final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

  /** Message de demande de connexion */
  private static final String TRAME_CONNECT = "0000371I001<CONNECT>=OK<PARC>=xxx<STATUS>=0";
  
  /** Type du dernier message */
  private byte typeMsg;
  private byte numPoste;
  private String sockId;
  /** Message en cours d'extraction des information. */
  private MessageMax lastMessage;
  private String trame;
  private final SimpleDateFormat parseDate = new SimpleDateFormat("ddMMyyyyHHmmss");

  /*
  <NOT>=???<
  EVEN>=xxxx<
  PROTO>=Contact-ID<

  GROUPE>=xx<                     uniquement pour les trames "Contact-ID" et "SIA"
  ZONE>=xxx<                      uniquement pour les trames "Contact-ID" et "SIA"
  VOIE>=x<                        uniquement si le numéro de voie existe
  DATE>=jjmmaaaa<
  HEURE>=hhmmss<
  ZNGS>=COD <                     uniquement si le code (et la zone) a des noms associés
  COMMENTAIRE STRING>=TEXTE CMT<  uniquement si une instruction avec code et zone a un commentaire
  INST>=cc-zz-TEXTE INST<         uniquement si le code existe dans la table des codes instructions
  CMT>=TEXTE<                     uniquement si le code (non suivi d'un numéro de zone) a un commentaire
  DEST>=NNN<                      uniquement sur une alarme qui a été scrutée (N=26 caractères)
  DEST_ID>=WWW<                   uniquement sur une alarme qui a été scrutée et que le numéro a été trouve dans le carnet d'adresse
  EMET>=NNN<                      uniquement si la transposition existe
  SOCK_ID>=id<                    Id serveur
   */

  //----------------------------------------
  // Constructeurs

  /**
   * Constructeur.
   * @param v La voie associée (qui donne les caractéristiques réseau)
   * @throws IOException Si timeout.
   */
  public ProtoVisual(Voie v) throws IOException
  {
    super(v);
  }

  //----------------------------------------
  // Connexion

  /**
   * Message de demande de connexion.
   * @throws IOException Si timeout.
   */
  @Override
  public void connect() throws IOException
  {
    sendTrame(TRAME_CONNECT.getBytes(), TraceType.CONNECT);    
  }

  //----------------------------------------
  // Messages
  
  /**
   * Retour le ou les messages selon la trame reçue.
   * @return La liste des messages des alarmes.
   * @throws ExceptionProtocole Si erreur de protocole.
   */
  @Override
  public List<MessageMax> getInfoMessages() throws ExceptionProtocole
  {
    lastMessage = null;
    sockId = null;

    // Si taille
    if (trmRec.length() < 10)
      throw new ExceptionProtoDecod("trop court (mini = 10 car.)");

    // Si version
    if (trmRec.get(6) != '1')
      throw new ExceptionProtoDecod("Version proto pas 1");        

    // Si taille
    int lng = (int)LUty.convExactNumber(trmRec.subSequence(0, 6).toString());
    if (trmRec.length() != lng + 6)
      throw new ExceptionProtoDecod(String.format("Longueur invalide (rec:%d /hdr:%d)", trmRec.length(), lng + 5));

    trame = trmRec.toString();
    
    // Numéro du poste
    numPoste = trmRec.get(10);

    // Message avec version poste
    List<MessageMax> tabMsg = new LinkedList<>();
    lastMessage = factoryAlarme();

    // Type de message X ou S
    typeMsg = trmRec.get(7);
    // 'S' is a watchdog frame and is acknowledged with no alarm data.
    if (typeMsg == 'S')
    {
      etatRecep = EtatRecep.POLLING;
      etatAck = EtatAck.ACK;
      tabMsg.add(lastMessage);
      return tabMsg;
    }

    // Inconnue
    if (typeMsg != 'A')
    {
      etatRecep = EtatRecep.DIVERS;
      etatAck = EtatAck.UNKOWN;
      tabMsg.add(lastMessage);
      return tabMsg;
    }

    Donnees donnees = lastMessage.getData();

    // Prépare les éléments de l'ACK
    sockId = getFieldKey("SOCK_ID");

    // Simplifié mais on ne traite que la transposition pour le moment
    donnees.setChamp("not", getFieldKey("EMET"));

    // Extrait le code
    String proto = getField("PROTO_ID");
    if (LString.isEmpty(proto))
      proto = getFieldKey("PROTO");

    String codInf = getFieldKey("EVEN");
    Format format = null;
    // Each protocol may be given by name or by number; an unknown value leaves the format null and
    // the event code unchanged.
    switch (proto.toUpperCase())
    {
      case "2" :
      case "CONTACT_ID" :
      case "CONTACT-ID" :
        // Group and zone are zero-padded and appended, e.g. EVEN "1130", group 1, zone 5 gives
        // "113001005".
        codInf += getFieldNum("GROUPE", 2) + getFieldNum("ZONE", 3);
        format = Format.CONTACT_ID;
        break;

      case "8" :
      case "SIA" :
        codInf += getFieldNum("GROUPE", 2) + getFieldNum("ZONE", 4);
        format = Format.SIA_R;
        break;

      case "1" :
      case "CESA" :
        format = Format.CESA;
        break;

      case "7" :
      case "SURTEC" :
        format = Format.SURTEC;
        char cod1 = codInf.charAt(0);
        if (cod1 == 'A')
          cod1 = '1';
        // SURTEC keeps the first character ('A' read as '1') and the last two; e.g. "A0123" gives
        // "123".
        codInf = cod1 + codInf.substring(codInf.length() - 2);
        break;
        
      case "9" :
      case "APPEL" :
        format = Format.PTI;
        // Any event not starting with 'F' gives "101", an event starting with 'F' gives "201".
        codInf = (codInf.charAt(0) != 'F') ? "101" : "201";
        break;
    }

    // Extrait la date / heure
    String date = getFieldKey("DATE");
    String heure = getFieldKey("HEURE");
    // DATE must be ddMMyyyy and HEURE HHmmss, checked for length before parsing.
    if (date.length() != 8 || heure.length() != 6)
      throw new ExceptionProtoDecod("date/heure invalide");

    try
    {
      Date dt = parseDate.parse(date + heure);
      donnees.setChamp("dtf", dt);
    }
    catch (ParseException e)
    {
      throw new ExceptionProtoDecod(String.format("Longueur invalide (rec:%d /hdr:%d)", trmRec.length(), lng + 5));
    }

    donnees.setChamp("cod", codInf);
    donnees.setChamp("fmt", format);

    // Numéro de voie <VOIE>
    String numVoie = getField("VOIE");
    if (numVoie != null)
    {
      long nv = LUty.convDecimal(numVoie);
      donnees.setChamp("lig", (int)nv);
    }

    // Mini alarme
    donnees.setChamp("app", getField("TEL"));

    tabMsg.add(lastMessage);

    etatDecode = EtatDecode.OK;
    etatRecep = EtatRecep.INFO;
    etatAck = EtatAck.ACK;

    return tabMsg;
  }

  /**
   * Retour un champ ou une exception si non trouvé.
   * @param key Clé du champ.
   * @return La valeur du champ.
   * @throws ExceptionProtoDecod Si non trouvé.
   */
  private String getFieldKey(String key) throws ExceptionProtoDecod
  {
    String value = getField(key);
    if (LString.isEmpty(value))
      throw new ExceptionProtoDecod("Champ absent : " + key);
    return value;
  }

  /**
   * Retour un champ numérique (0 si absent).
   * @param key Clé du champ.
   * @param len Longueur max. du champ.
   * @return La valeur du champ.
   * @throws ExceptionProtoDecod Si non numérique.
   */
  private String getFieldNum(String key, int len) throws ExceptionProtoDecod
  {
    String value = getField(key);
    int num = 0;

    if (!LString.isEmpty(value))
      num = (int)LUty.convExactNumber(value);

    if (num == -1)
      throw new ExceptionProtoDecod("Champ nom numérique : " + key);

    // Values above 10^len are reduced modulo 10^len; exactly 10^len is kept and prints one digit
    // wider.
    int max = (int)Math.pow(10d, len);
    if (num > max)
      num %= max;

    // The inner format builds the pattern, e.g. len 3 gives "%03d" and 7 gives "007".
    return String.format(String.format("%%0%dd", len), num);
  }

  /**
   * Retourne un champ.
   * @param key Clé du champ.
   * @return Valeur du champ ou null si introuvable.
   */
  private String getField(String key)
  {
    String rech = "<" + key + ">=";
    int idx = trame.indexOf(rech);
    if (idx == -1)
      return null;
    idx += rech.length();
    // A value ends at the next '<' or at the end of the frame, and surrounding spaces are trimmed.
    int end = trame.indexOf('<', idx);
    if (end == -1)
      end  = trame.length();
    return trame.substring(idx, end).trim();
  }

  /**
   * Si le premier octet est '0' => début de la longueur de la trame (6 chiffres)
   * @param b Octet testé.
   */
  @Override
  boolean isTrameDebut(int b)
  {
    return b == '0';
  }

  /**
   * Fin si la longueur annoncée dans l'entête est reçue.
   * @param b Indéfini (pour garder la configuration TCP).
   */
  @Override
  boolean isTrameFin(int b)
  {
    if (trmRec.length() < 6)
      return false;

    String lng = trmRec.subSequence(0, 6).toString();
    int len = (int)LUty.convExactNumber(lng);
    // A non-numeric length header keeps the frame incomplete rather than failing.
    if (len == -1)
      return false;

    return trmRec.length() >= len + 6;
  }

  /**
   * Retourne l'ACK ou le NAC.
   */
  @Override
  byte[] getAckMessage(MessageMax msg)
  {
    if (etatAck != EtatAck.ACK)
      return "0000051L001".getBytes();
    
    if (typeMsg == 'S')
      return "000013<WATCHDOG>=OK".getBytes();
        
    // Acquittement de la trame
    String ack = String.format("1%c00%c", typeMsg, numPoste);
    
    // Rajoute l'ID serveur si alarme
    if (sockId != null)
      ack += "<SOCK_ID>=" + sockId;

    // Complète la longueur
    ack = String.format("%06d%s", ack.length(), ack);

    return ack.getBytes();
  }  


}
