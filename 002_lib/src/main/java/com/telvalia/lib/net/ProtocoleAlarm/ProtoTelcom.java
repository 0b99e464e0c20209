package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.exception.ExceptionProtoDecod;
import com.telvalia.lib.exception.ExceptionProtocole;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatSystem;
import com.telvalia.lib.net.message.Donnees;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LUty;
import com.telvalia.lib.util.VecteurByte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ProtoTelcom extends ProtoAlarm
{

  //----------------------------------------
  // Déclarations

  /** Nombre de voies */
  private static final int MAX_VOIES = 8;
  /** Code défaut coupure de ligne */
  private static final String CODE_COUPURE_LIGNE = "90";
  /** Code défaut modem */
  private static final String CODE_DEFAUT_MODEM = "91";
  /** Timeout inactif entre deux scrutation de la même voie (20s) */
  private static final int TO_INACTIF = 20000;
  /** Timeout court entre les scrutation */
  private static final int TO_IDLE = 3000;
  /** Timeout réponse */
  private static final int TO_REPONSE = 2000;

  /** Lngueur mini de trame alarme */
  static final int LEN_NOT_PROTO = 12;

  private static final byte FUNC_SCRUT = 0x40;
  private static final byte FUNC_ALARME = 0x41;

  /** Description des voies */
  private final VoieCom[] voies = new VoieCom[MAX_VOIES];
  /** Etat de chaque voie */
  private final boolean[] etatPhonie = new boolean[MAX_VOIES];
  /** Message du dernier envoi pour avoir les infos de l'alarme */
  private MessageMax lastMessage;
  /** Timout (forcé si NOT) */
  private final LTimeout toTelcom;

  /** Faut-il signaler l'alarme sur un relai (option '+') */
  private boolean sendSignalAlarme = false;

  /** Libellés des bits <mot-status 7> (actif si libellé non vide) */
  private static final String[] LIB_BITS = {"[info]", null, "modem", "Déf.Mdm", null, "Interph.", "[lig.]", "Déf.Lig"};

  //----------------------------------------
  // Constructeurs

  /**
   * Constructeur. Les paramètres sont dans la Voie
   * @param v La voie associée (qui donne les caractéristiques réseau)
   */
  public ProtoTelcom(Voie v)
  {
    super(v);

    // Analyse de l'option-spec
    String voiesActives = voie.getParametre("proto-spec");
    if (LString.isEmpty(voiesActives))
      voiesActives = "1234";
        
    int idx = voiesActives.indexOf('+');
    if (idx != -1)
      sendSignalAlarme = true;
        
    for(int i=0;i<voies.length;i++)
    {
      // The character searched is '1'+i, so voice i is active when its digit 1..8 appears
      // anywhere; e.g. "13B+" activates voices 1 and 3, with prefix 'B' on voice 3.
      int iLig = voiesActives.indexOf('1'+ i);
      char pref = 0;
      // The letter right after the digit is taken as prefix only if it is 'A'..'Z'; any other
      // character means no prefix.
      if (iLig != -1 && iLig < voiesActives.length() - 1)
        pref = voiesActives.charAt(iLig + 1);
            
      voies[i] = new VoieCom();
      voies[i].active = (iLig != -1);
      // A negative tempo is used so that, as far as the shown calls go, each voice starts out
      // ready to be polled.
      voies[i].timout = new LTimeout(-TO_INACTIF);
      voies[i].numMdm = (byte)(i + 1);
      voies[i].prefixe = (pref >= 'A' && pref <= 'Z') ? pref : 0;
    }
        
    toTelcom = new LTimeout(TO_REPONSE);
        
    // The polling runs on a daemon thread started from the constructor, so it may run before a
    // subclass finishes initialising and does not keep the JVM alive.
    Thread thread = new Thread("Telcom-polling") 
    {
      public void run()
      {
        pollingVoies();
      }
    };     
    thread.setDaemon(true);
    thread.start();
    
  }

  //----------------------------------------
  // Messages

  /**
   * Retour le ou les messages selon la trame reçue.
   * @return La liste des messages des alarmes.
   * @throws ExceptionProtocole Si erreur de protocole.
   */
  @Override
  List<MessageMax> getInfoMessages() throws ExceptionProtocole
  {
    List<MessageMax> msg = getTelcomMessages();
    // With no acknowledgement due, the response timeout is forced so the polling thread may send
    // the next scan at once.
    if (etatAck == EtatAck.NUL)
      toTelcom.force();
    return msg;
  }

  /**
   * Retour le ou les messages selon la trame reçue.
   * @return La liste des messages des alarmes.
   * @throws ExceptionProtocole Si erreur de protocole.
   */
  List<MessageMax> getTelcomMessages() throws ExceptionProtocole
  {
    lastMessage = null;
    List<MessageMax> tabMsg = new LinkedList<>();

    // Taille minimale
    if (trmRec.length() < 5)
      throw new ExceptionProtoDecod("trop court (mini = 5 car.)");

    // Extraction commune
    byte[] dataRec = trmRec.toArray();
    lastMessage = factoryAlarme();
    Donnees donnees = lastMessage.getData();

    // Byte 0 is the modem number 1..8, byte 1 the count of bytes that follow it (function, data,
    // 2-byte CRC), byte 2 the function code.
    int numMdm = dataRec[0];
    if (!LCompare.isCreneau(1, numMdm, MAX_VOIES))
      throw new ExceptionProtoDecod(String.format("N° de modem invalide (doit être entre 1 et %d", MAX_VOIES));

    VoieCom vc = voies[numMdm - 1];
    // Byte 1 counts everything after byte 1, so the full frame is dataRec[1] + 2 bytes.
    if (dataRec[1] + 2 > dataRec.length)
      throw new ExceptionProtoDecod("Octets manquants dans trame");

    StringBuilder status = new StringBuilder();
    status.append(String.format("L%d ", numMdm));

    // Etat interne
    if (dataRec[2] == FUNC_SCRUT)
    {
      etatDecode = EtatDecode.IGNOREE;
      etatRecep = EtatRecep.DIVERS;

      // Relance scrutation rapide
      vc.timout.setTempo(TO_IDLE);

      // Décode bits de status (les défauts sont en négatif)
      boolean sep = false;
      // Only bits whose label is non-null are shown; e.g. status 0x21 gives "[info]+Interph.".
      for (int i = 0; i < 8; i++)
      {
        String lib = LIB_BITS[i];
        if (lib != null && (dataRec[3] & (1 << i)) != 0)
        {
          if (sep)
            status.append("+");
          status.append(lib);
          sep = true;
        }
      }
      strDecod = status.toString();

      boolean inter = (dataRec[3] & 0x20) != 0;

      // ACK du bip de l'interphonie
      if ((dataRec[3] & 1) != 0)
        etatAck = EtatAck.ACK;
      else if (signalInterphonie(numMdm - 1, inter))
      {
        // Demande ACK pour récupérer bip
        etatAck = EtatAck.ACK;
        etatDecode = EtatDecode.OK;
        etatRecep = EtatRecep.INFO;
        setFields(lastMessage, "ATLANT", FormatSystem.getCodeInterphonie(inter), Format.CESA, numMdm);

      }
      else
      {
        // Pas de changement d'état de l'interphonnie

        etatAck = EtatAck.NUL;

        // Coupure de ligne et défaut modem (toujours 0 si interphonie)
        boolean coupure = (dataRec[3] & 0x80) != 0;
        boolean modem = (dataRec[3] & 0x08) != 0;

        String code = null;
        // Line-cut takes priority: a modem change in the same frame is reported only on a later
        // scan. Prefix "1" marks appearance, "2" disappearance, e.g. "190" or "291".
        if (vc.isGenCoupure(coupure))
          code = (coupure ? "1" : "2") + CODE_COUPURE_LIGNE;
        else if (vc.isGenModem(modem))
          code = (modem ? "1" : "2") + CODE_DEFAUT_MODEM;

        if (code != null)
        {
          etatDecode = EtatDecode.OK;
          etatRecep = EtatRecep.INFO;
          setFields(lastMessage, voie.getTransAlertes(), code, Format.CESA, numMdm);
        }
      }

      // A scan frame always yields exactly one message, even when nothing is to be reported (state
      // IGNOREE).
      tabMsg.add(lastMessage);
      return tabMsg;

    }
    else if (dataRec[2] != FUNC_ALARME)
    {
      etatDecode = EtatDecode.INCONNUE;
      strDecod = "Trame de type inconnu";
      etatRecep = EtatRecep.DIVERS;
      etatAck = EtatAck.ACK;
      tabMsg.add(lastMessage);
      return tabMsg;
    }

    if (dataRec[1] < LEN_NOT_PROTO)
      throw new ExceptionProtoDecod("Alarme avec trame trop courte");

    // The alarm payload length is the byte count beyond the 12-byte fixed part; e.g. dataRec[1] =
    // 15 leaves 3 data bytes starting at index 12.
    int lngData = dataRec[1] - LEN_NOT_PROTO;
    if (lngData <= 0)
    {
      etatDecode = EtatDecode.IGNOREE;
      strDecod = "Trame alarme vide";
      etatRecep = EtatRecep.DIVERS;
      etatAck = EtatAck.ACK;
      tabMsg.add(lastMessage);
      return tabMsg;
    }

    strDecod = status.toString();
    // Bytes 3..10 are rendered one hex digit each as the transposition number; values above 15
    // become '0'.
    String tranot = getBinaire(dataRec, 3, LEN_NOT_PROTO - 1);

    // Forçage d'un préfixe ?
    if (vc.prefixe != 0)
      tranot = vc.prefixe + tranot;

    donnees.setChamp("not", tranot);
    
    // Selon le type d'alarme
    byte protocole = dataRec[LEN_NOT_PROTO - 1];
    List<String> codes = new ArrayList<>();
    Format format = null;

    switch (protocole)
    {
      case 1 :
      {
        // The low 2 bits of byte 13 choose the format: 0 or 1 is Stratel, 2 or 3 is CESAR, where 2
        // gives codes '2'/'4' and 3 gives '1'/'3'.
        byte func = (byte)(dataRec[LEN_NOT_PROTO + 1] & 3);
        if (func <= 1)
        {
          // Stratel
          format = Format.STRATEL;
          decodeStratel(dataRec, codes);
          break;
        }
        else
        {
          // CESAR
          format = Format.CESA;
          int num = dataRec[LEN_NOT_PROTO] & 0xFF;

          char code;
          // CESAR numbers 100 and above move to the second code family; e.g. num 105 with func 3
          // gives "305", and the number is capped at 99.
          if (num < 100)
          {
            code = func == 2 ? '2' : '1';
          }
          else
          {
            code = func == 2 ? '4' : '3';
            num -= 100;
          }
          codes.add(String.format("%c%02d", code, LCompare.plafond(num, 99)));
        }

        break;
      }
      case 2 :
      {
        // C-id
        if (dataRec[1] < LEN_NOT_PROTO + 9)
          throw new ExceptionProtoDecod("Alarme C-ID avec trame trop courte");
        // Contact-ID uses 9 bytes from index 12, each written as one hex digit.
        codes.add(getBinaire(dataRec, LEN_NOT_PROTO, LEN_NOT_PROTO + 9));
        format = Format.CONTACT_ID;
        break;
      }
      case 3 :
      {
        // SIA Blocs ASCII
        codes = getSiaBloc(new String(Arrays.copyOfRange(dataRec, LEN_NOT_PROTO, LEN_NOT_PROTO + lngData)));
        format = Format.SIA_R;
        break;
      }
    }

    // Libère la scrutation de la voie
    vc.timout.force();
    
    // Ajoute au vecteur...
    boolean first = true;
    for (String cod : codes)
    {
      // The first code reuses lastMessage, which carries the source frame used for the ACK; the
      // extra messages are marked as needing no acknowledgement.
      MessageMax msg = first ? lastMessage : factoryAlarme();

      if (!first)
        msg.putParametre("PR_ack", EtatAck.NUL);

      // Si tout à 999 => on ajoute un champ supplémentaire pour signaler
      if (cod.equals("999"))
      {
        // Peu importe on ajoute un champ Je marque "cnsEtat" à la place des états "cns".
        msg.getData().setChamp("cnsEtat", codes);
      }

      first = false;
      setFields(msg, tranot, cod, format, numMdm);
      tabMsg.add(msg);
    }

    // Message traité "normalement"
    etatDecode = EtatDecode.OK;
    etatRecep = EtatRecep.INFO;
    etatAck = EtatAck.ACK;

    return tabMsg;
  }

  private void decodeStratel(byte[] dataRec, List<String> codes)
  {

    // Entries are 3-byte triplets starting at the protocol byte, and decoding stops at the first
    // triplet whose first byte is not 1; a triplet with a zero third byte adds no code.
    for (int i = LEN_NOT_PROTO - 1; i < dataRec.length - 2; i += 3)
    {
      if (dataRec[i] != 1)
        break;
              
      if (dataRec[i + 2] != 0)
      {
        codes.add(String.format("A%02d", LCompare.plafond((int)dataRec[i + 1], 99)));
      }
    }

    // Demande des états
    codes.add("999");
  }

  /**
   * Détermine si on est en interphonie.
   * @param idxMdm Index du modem.
   * @param on Etat du signal (true=en interphonie).
   * @return true si l'état varie.
   */
  private boolean signalInterphonie(int idxMdm, boolean on)
  {
    // confirmé que pour toute les voies
    if (etatPhonie[idxMdm] == on)
      return false;

    etatPhonie[idxMdm] = on;
    return true;
  }

  /**
   * Idenfie le message.
   * @param msg Message qui contient l'ID.
   * @param tranot Chaine de transposition.
   * @param cod Code de l'alarme.
   * @param format Format du tableau.
   * @param numMdm Numéro du modem.
   */
  private void setFields(MessageMax msg, String tranot, String cod, Format format, int numMdm)
  {
    Donnees donnees = msg.getData();
    donnees.setChamp("not", tranot);
    donnees.setChamp("cod", cod);
    donnees.setChamp("fmt", format);
    donnees.setChamp("lig", numMdm);
  }

  /**
   * Retourne une succession de blocs données "SIA-R".<br>
   * Chaque blocs est décomposé en éléments ("/").<br>
   * Chaque éléments se termine par "N". Ex. "BPKAP221N[E]" !
   * Ces éléments sont ajoutés aux alarmes.
   * @param datas Données ASCII à décomposer.
   */
  private List<String> getSiaBloc(String datas)
  {
    // Extrait les blocs
    List<String> blocs = new ArrayList<>();
    int idx = 0;
    while (idx < datas.length())
    {
      // Each block starts with one character giving its length; a declared length past the end is
      // cut to what is left.
      int len = datas.charAt(idx++);
      int end = Math.min(idx + len, datas.length());
      blocs.add(datas.substring(idx, end));
      idx = end;
    }

    List<String> codes = new ArrayList<>();

    // Scanne tous les blocs
    int part = 0;
    for (String sia : blocs)
    {
      String[] siaParts = sia.split("/");
      for (String ele : siaParts)
      {
        if (ele.isEmpty())
          continue;

        // Supprime le préfixe N s'il est présent
        if (ele.charAt(0) == 'N' && ele.length() >= 3)
        {
          if (Character.isLetter(ele.charAt(1)) && Character.isLetter(ele.charAt(2)))
            ele = ele.substring(1);
        }
              
        if (ele.startsWith("ri") && ele.length() >= 3)
        {
          // Modulo 99
          part = ((int)LUty.convDecimal(ele.substring(2))) % 99;
        }
        else if (ele.length() >= 2 && Character.isUpperCase(ele.charAt(0)) && Character.isUpperCase(ele.charAt(1)))
        {
          // Code = two letters, 2-digit area, 4-digit number; e.g. "BA12" in area 6 gives
          // "BA060012".
          codes.add(String.format("%.2s%02d%04d", ele, part, LUty.convDecimal(ele.substring(2))));
        }
      }
    }

    return codes;
  }

  /**
   * Retourne une chaine avec en caractères les données binaires converties en hexa.
   * @param data Tableau avec les octets.
   * @param deb Index de début (dans le tableau).
   * @param fin Index de fin (non inclus)
   * @return Chaine unicode
   */
  private String getBinaire(byte[] data, int deb, int fin)
  {
    StringBuilder str = new StringBuilder();
    for (int i = deb; i < fin; i++)
    {
      int d = data[i] & 0xFF;
      char c = '0';
      // Only 0..15 map to '0'..'9'/'A'..'F'; any larger byte is written as '0'.
      if (d <= 9)
        c += (char)d;
      else if (d <= 15)
        c = (char)('A' + d - 10);
      str.append(c);
    }
    return str.toString();
  }

  //----------------------------------------
  // Divers
  
  /**
   * Thread scrutant les voies.
   */
  private void pollingVoies()
  {
    while(true)
    {
      try
      {
        Thread.sleep(500);
        // No scan is sent while an answer is still awaited on the line.
        if (!toTelcom.isOut())
          continue;
        
        // Recherche une voie active et dont le timout est dépassé
        VoieCom vcAct = null;
        for(VoieCom vc : voies)
        {
          if (!vc.active)
            continue;              
  
          // The active voice with the smallest wait time is chosen, and it is polled only if its
          // own timeout has run out.
          if (vcAct == null )
            vcAct = vc;
          else if( vcAct.timout.getWaitTime() > vc.timout.getWaitTime() )
            vcAct = vc;
        }
        
        if (vcAct == null || !vcAct.timout.isOut())
          continue;
  
        // Envoi une trame de scrutation par cette voie        
        byte[] trame = getTrame(vcAct.numMdm, FUNC_SCRUT);        
        sendTrame(trame, TraceType.SCRUTATION);
        
        vcAct.timout.restart();
        toTelcom.restart();
      }
      catch(Exception e)
      {
        //nop
      }
    } 
  }

  /**
   * Si le premier octet est 1<=b<=8 => c'est le numéro de voie dans la réponse alarme
   * @param b Octet testé.
   */
  @Override
  boolean isTrameDebut(int b)
  {
    return b >= 1 && b <= MAX_VOIES;
  }

  /**
   * Fin si toutes les données annoncées et le CRC sont reçus.
   */
  @Override
  boolean isTrameFin(int b)
  {
    int size = trmRec.length();
    if (size < 5)
      return false;
    
    // The frame is complete once byte 1 plus the two header bytes are received; at least 5 bytes
    // are always needed.
    int nbSuiv = (int)trmRec.get(1);
    return (size >= nbSuiv + 2);  // NbDonnees + CRC
  }

  /**
   * Prépare l'acquittement.
   * @param ack Message initial contenant les données identifiant l'entete serveur.
   */
  @Override
  byte[] getAckMessage(MessageMax ack)
  {
    if (etatAck == EtatAck.NUL)
      return null;
        
    MessageMax msg = ack == null ? lastMessage : ack;
    // The source frame stored in the message gives the modem and the function answered; without it
    // the reply is a scan (0x40) to modem 1.
    VecteurByte trmSrc = (VecteurByte)(msg).getParametre("PR_trameSrc");
    byte numMdm = 1;
    byte fctRep = 0x40;
    if (trmSrc != null)
    {
      numMdm = trmSrc.get(0);
      byte fctTel = trmSrc.get(2);
        
      // Réponse scrutation positive => confirme autre scrutation
      if (fctTel == FUNC_SCRUT && etatAck == EtatAck.ACK)
      {
        fctRep = FUNC_ALARME;
        toTelcom.restart();
      }
        
      // Réponse alarme
      if (fctTel == FUNC_ALARME)
      {
        // An alarm is answered with 6 when acknowledged, otherwise 0x0F; both free the line for
        // polling.
        fctRep = etatAck == EtatAck.ACK ? (byte)6 : (byte)0x0F;              
        toTelcom.force();
      }
        
    }

    return getTrame(numMdm, fctRep);
  }
 
  //----------------------------------------
  // Actions liées au protocole

  /**
   * Permet de gérer les actions liées à l'idle du protocole.
   * @param alarme Une alarme a été reçu et la voie est dans le bon état
   * @param finPhonie Mettre fin à la communication interphonie
   */
  @Override
  protected void idleProtocole(boolean alarme, boolean finPhonie)
  {
    // Active un relais (option spécifique '+')
    if (alarme)
    {
      if (!sendSignalAlarme)
        return;
      
      try
      {
        sendTrame(getTrame((byte)4, (byte)0x21), TraceType.COMMANDE);        
      }
      catch (IOException e)
      {
        voie.logPrint("       ### Erreur d'envoi commande activation relai !");        
      }
    }
    
    // Si fin de l'interphonie
    if (finPhonie)
    {
      writeLog(TraceType.COMMANDE, ">>> ProtoTelcom: fin d'interphonie");
      
      // Recherche la première voie en interphonie
      byte numMdm = 0;
      // Only the lowest-numbered voice in interphone mode is sent the end command.
      for (int i = 0; i < etatPhonie.length; i++)
      {
        if (etatPhonie[i])
        {
          numMdm = (byte)(i + 1);
          break;
        }
      }
      
      // Envoie la commande
      if (numMdm != 0)
      {
        try
        {
          sendTrame(getTrame(numMdm, (byte)0x20), TraceType.COMMANDE);
        }
        catch (IOException e)
        {
          voie.logPrint("       ### Erreur d'envoi commande fin phonie !");                  
        }
      }
      else
        writeLog(TraceType.COMMANDE, ">>> ProtoTelcom: voie en interphonie non trouvée !");
    }
  }

  /**
   * Crée la trame à partir des éléments du header.
   * @param numMdm Numéro du modem
   * @param func Code de la fonction
   * @return La trame prête à envoyer.
   */
  byte[] getTrame(byte numMdm, byte func)
  {
    byte[] trame = new byte[5];

    trame[0] = numMdm;
    trame[1] = 3; // Nombre de données
    trame[2] = func;

    // Calcule le CRC
    int crc = calculCrc(trame, 3);
    trame[3] = (byte)((crc >> 8) & 0xFF); 
    trame[4] = (byte)(crc & 0xFF);
    
    return trame;
  }

  /**
   * Calcul le CRC de la trame.
   */
  private static int calculCrc (byte[] trame, int len)
  {
    int crc = 0;
    for (int i = 0; i < len; i++)
    {
      byte octet = trame[i];
            
      for (int bit = 0; bit < 8; bit++)
      {
        // Bits are fed least significant first; the mask 0x1008 together with the carry bits into
        // 0x80 and 0x8000 defines this CRC and must match the transmitter.
        int etat = octet & 1;
        octet >>= 1;
                
        crc ^= (etat << 8);
        int cy0 = 0;
        if ((crc & 0x100) != 0)
        {
          crc ^= 0x1008;
          cy0 = 0x80;
        }
                
        int cy1 = (crc & 1) == 0 ? 0 : 0x8000;
        crc >>= 1;
        crc |= cy0 | cy1;
      }
    }
        
    return crc;
  }
}
