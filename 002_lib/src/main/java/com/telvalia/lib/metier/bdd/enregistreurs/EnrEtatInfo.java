/*
 * Keeps one state row per transmitter (trans) and code in the EtatInfo table and answers queries
 * on it. update writes each received info, counting repeats within a time window and throwing
 * ExceptionBegaiement when the count reaches the threshold. getEtatCodePartiel, getEtatTrans and
 * getAlarmes map rows through loadFields. getDernierTest uses getEtatCodePartiel or its own
 * queries depending on the code's test type, and isAlarme reads the nature of the latest matching
 * row. The class holds only static methods and no shared state.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionBegaiement;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.EtatInfo;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;
import com.telvalia.lib.util.LDate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class EnrEtatInfo
{
    /**
     * Example with inondTempo=10 and inondNbr=3: the stored counter is 1 and the last reception
     * was 4 s ago, so 4000 ≤ 10000 and the counter becomes 2, with no exception; the next close
     * reception makes it 3, which throws. A gap above 10 s resets it to 0. With inondTempo≤0 or
     * inondNbr≤1 the stored counter is written back unchanged, and a new row starts at 0.
     */
    public static void update(InfoRecue info, int inondTempo, int inondNbr) throws ExceptionBegaiement, SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion(false))
        {
            String where=LBaseDeDonnee.escapeValues(" WHERE trans='",info.getTransNum(),"' AND code='",info.getCodeRecu(),"'");
            ResultSet set=bd.executeInstruction("SELECT date,cptInondation FROM EtatInfo"+where);
            boolean exist=set.next();
            int cptInond=0;
            boolean begaiement=false;
            if (exist)
            {
                java.util.Date dtLast=new java.util.Date(set.getTimestamp(1).getTime());
                cptInond=set.getInt(2);
                if (inondTempo>0 && inondNbr>1) 
                {
                    long diff=LDate.diffMillis(info.getDateRecep(),dtLast);
                    // inondTempo is in seconds; the long multiplication turns it into milliseconds
                    // without int overflow.
                    if (diff>inondTempo*1000L) cptInond=0; else cptInond++;
                    // Exact equality means the exception is raised when the count reaches
                    // inondNbr, not on later repeats that push it higher.
                    begaiement=(cptInond==inondNbr);
                }
            }
            // Shared by the INSERT and the UPDATE; the update reuses where so that it targets the
            // row read above.
            String values=LBaseDeDonnee.escapeValues(
              "trans='",info.getTransNum(),"',code='",info.getCodeRecu(),"',idxNews="+info.getNewsId()      
              +",part="+info.getPartition()+",date="+Enreg.sqlDate(info.getDateRecep())
              +",modeRecep='"+info.getModeRecep().getCode()+"',nature='"+info.getNature().getCode()
              +"',libelle='",info.getLibelle(),"',complement='",info.getComplement(),"',cptInondation=",cptInond);
            if (!exist) bd.execute("INSERT EtatInfo SET "+values); 
            else bd.execute("UPDATE EtatInfo SET "+values+where);
            // Thrown after the write, so the new date and counter are stored even when the stammer
            // is reported.
            if (begaiement) throw new ExceptionBegaiement();
        }
    }
    
    /** Récupération de l'état d'un code flottant 
     * Le code contient éventuellement un wildcard en fin de code
     */
    public static EtatInfo getEtatCodePartiel(String trans, String code) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            String rechCode=code;    // code de recherche (sans wildcard)
            // Only a '?' after the first character shortens the prefix: "1A?3" gives LIKE '1A%'.
            // FormatCode.isCodeOk then checks each candidate against the full code.
            int idx=rechCode.indexOf('?');
            if (idx>=1) rechCode=rechCode.substring(0,idx);
            ResultSet set=bd.executeInstruction("SELECT * FROM EtatInfo WHERE trans='",trans,"' AND code LIKE '",rechCode,"%'");
            int numRow=-1;
            java.util.Date dtLast=null;
            int i=0;
            // parcours de tous les codes
            while (set.next())
            {
                String codRecu=set.getString("code");
                if (FormatCode.isCodeOk(code,codRecu))
                {
                    java.util.Date dtChro=set.getTimestamp("date");
                    // The strict before comparison keeps the earliest-read row when two matching
                    // rows share the same date.
                    if (dtLast==null || dtLast.before(dtChro))
                    {
                        // cet enregistrement correspond au code, et c'est le plus récent
                        dtLast=dtChro;
                        numRow=i;
                    }
                }
                i++;
            }            
            if (numRow<0) return null;
            // numRow counts from 0 while absolute counts from 1, and JDBC allows moving back this
            // way only on a scrollable result set.
            set.absolute(numRow+1);
            return loadFields(set);
        }
    }
    
    /**
     * A null dtMin returns every row of the transmitter.
     */
    public static List<EtatInfo> getEtatTrans(String trans, java.util.Date dtMin) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion())
        {
            List<EtatInfo> list=new ArrayList<>();
            String where=LBaseDeDonnee.escapeValues("trans='",trans,"'");
            if (dtMin!=null) where+=" AND date>="+Enreg.sqlDate(dtMin);
            ResultSet set=bd.executeInstruction("SELECT * FROM EtatInfo WHERE "+where);
            while (set.next()) list.add(loadFields(set));
            return list;
        }
    }
    
    public static EtatInfo loadFields(ResultSet set) throws SQLException
    {
        EtatInfo ei=new EtatInfo();
        loadFields(set,ei); 
        return ei;
    }
    
    /**
     * Fills an existing EtatInfo so that a subclass can map a row onto its own object; the public
     * overload creates a new EtatInfo and delegates here.
     */
    protected static void loadFields(ResultSet set, EtatInfo etat) throws SQLException
    {
        etat.setTrans(set.getString("trans"));
        etat.setCode(set.getString("code"));
        etat.setIdNews(set.getInt("idxNews"));
        etat.setPartition(set.getInt("part"));
        etat.setDate(set.getTimestamp("date"));
        etat.setModeRecep(InfoRecue.ModeRecep.getFor(set.getString("modeRecep")));
        etat.setNature(Info.Nature.getFor(set.getString("nature")));
        etat.setLibelle(set.getString("libelle"));
        etat.setComplement(set.getString("complement"));
        etat.setCptInondation(set.getInt("cptInondation"));
    }
    
    /** Récupération de la date du dernier test du transmetteur avec le code
     */
    public static Date getDernierTest(String trans,Code code) throws SQLException
    {
        EtatInfo etat=null;
        // The code's test type decides between a lookup on the code itself and a search over all
        // codes of the transmitter.
        Info.TypeTest type=code.getInfo().getTypeTest();
        if (!type.isRecale()) 
        {
            // Code au choix
            etat=getEtatCodePartiel(trans,code.getCode());
            return (etat==null) ? null:etat.getDate();
        }
        // Code de test recalé
        try (LBaseDeDonnee bd=Ressources.getConnexion(false))
        {
            // on ne retient que les modes de réception '-' et 'M'
            String where=LBaseDeDonnee.escapeValues("trans='",trans,"' AND INSTR('"+'-'+'M'+
                         "',modeRecep)>0");
            String request;
            // Sorting by part ascending, then date descending, returns the latest MARCHE date of
            // the lowest partition that has one.
            if (type==Info.TypeTest.INHIBE_REC_MES) request="SELECT date FROM EtatInfo WHERE "+where+" AND nature='"+Info.Nature.MARCHE.getCode()+"' "
                                                      +"ORDER BY part ASC,date DESC LIMIT 1";
            else request="SELECT max(date) FROM EtatInfo WHERE "+where;
            ResultSet set=bd.executeInstruction(request);
            // max(date) over no rows still returns one row holding NULL, so in that case the
            // method returns null through getTimestamp.
            if (!set.next()) return null;
            return set.getTimestamp(1);
        }    
    }
    
    /**
     * Détermine si le code est un code Alarme à l'état actuel
     * En l'absence d'informations la fonction renvoie faux
     */
    public static Boolean isAlarme(String trans, String code) throws SQLException
    {
        return isAlarme(trans, code, false);
    }
    

    /**
     * Détermine si le code est un code Alarme à l'état actuel
     * En l'absence d'informations la fonction renvoie la valeur par défaut
     */
    public static Boolean isAlarme(String trans, String code, Boolean def) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion(false))
        {
            ResultSet set=bd.executeInstruction("SELECT nature FROM etatinfo "
                                        + "WHERE trans='",trans,"' AND code LIKE('%",code.substring(1),"') ORDER BY idxNews DESC");
            if (!set.next()) return def;
            Info.Nature nature=Info.Nature.getFor(set.getString(1));
            // MARCHE counts as an alarm state as well as ALARME.
            return nature==Info.Nature.ALARME || nature==Info.Nature.MARCHE;
        }    
    }
    
    /**
     * Liste les alarmes en cours à l'état brut (pas de RAZ sur les gammes)
     */
    public static List<EtatInfo> getAlarmes(String trans) throws SQLException
    {
        try (LBaseDeDonnee bd=Ressources.getConnexion(false))
        {
            List<EtatInfo> list=new ArrayList<>();
            // Keeps codes containing 1, 2, A or F followed by two digits. Rows are grouped on the
            // two characters after the first, and only rows holding the group's highest idxNews
            // are kept: "112" at 5 and "A12" at 8 leave the A12 row.
            ResultSet set=bd.executeInstruction("SELECT * FROM etatinfo e "+
                                        "WHERE trans='",trans,"' AND code REGEXP '[12AF][0-9]{2}' " +
                                        "AND idxNews = (SELECT MAX(idxNews) FROM etatinfo e2 WHERE e2.trans=e.trans AND SUBSTR(e2.code,2,2)=SUBSTR(e.code,2,2)) " +
                                        "GROUP BY trans,SUBSTR(code,2,2)");
            while (set.next()) list.add(loadFields(set));
            return list;
        }
    }    
    
}
