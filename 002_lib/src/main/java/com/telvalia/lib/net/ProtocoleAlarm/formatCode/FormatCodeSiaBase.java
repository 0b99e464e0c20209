/*
 * Decodes SIA-style codes: two uppercase letters naming a function, then two digits for a
 * partition and four for a zone or user. A shared table of pairs of function codes drives the
 * classification of alarms and ends of alarm and the conversion between them. The entity type
 * comes from a packed lookup string. Subclasses supply the table and the standard restore
 * suffixes.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite.Type;
import com.telvalia.lib.util.LCompare;

import java.util.List;

public abstract class FormatCodeSiaBase extends FormatCode {
    /**
     * Standard function letters, each paired by the constructor with every suffix the subclass
     * supplies.
     */
    private static final char[] FCT_STD = {'B', 'E', 'F', 'G', 'H', 'K', 'M', 'P', 'Q', 'S', 'T', 'U', 'W', 'Z',};
    private static final String[] FCT_EXCEPT = {"ASAN", "ATAR", "BDBE", "DDDG", "DKDO", "ESEJ", "ETER", "FIFK", "FWFQ", "IAIR", "LBLS",
            "LFLE", "LILJ", "LTLR", "NTNR", "RBRS", "RORC", "TATR", "TBTU", "TSTE", "TJTH", "TPTE", "TWTZ", "VOVI", "VTVR", "VZVY", "XTXR",
            "XQXH", "XSXJ", "YAYH", "YDYE", "YIYJ", "YCYK", "YPYQ", "YTYR", "YSYK"};
    /**
     * Letters combined with C and O to form the open and close pairs.
     */
    private static final char[] FCT_OPEN_CLOSE = {'A', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'L', 'M', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Z'};
    /**
     * The list comes from the subclass and is shared by all its instances, so entries added here
     * stay for later constructions.
     */
    private final List<SiaAlarme> listeAla;

    protected FormatCodeSiaBase(List<SiaAlarme> liste, String[] alarmRestore) {
        listeAla = liste;
        // The table is filled only while empty, so the first instance of a subclass builds it and
        // later instances reuse it without adding duplicates.
        if (!listeAla.isEmpty()) return;
        // code sia exceptionnels
        for (String code : FCT_EXCEPT)
            listeAla.add(new SiaAlarme(code));
        // code sia standard
        for (char stdAlarm : FCT_STD)
            for (String alaRestoral : alarmRestore)
                listeAla.add(new SiaAlarme(stdAlarm, alaRestoral));
        // code sia open/close
        for (char code : FCT_OPEN_CLOSE)
            listeAla.add(new SiaAlarme("C" + code, "O" + code));
    }

    @Override
    public int getFormatLenMini() {
        return 2;
    }

    @Override
    public int getFormatLenMaxi() {
        return 8;
    }

    public int getFormatPartition(String code) {
        try {
            // Characters 2 and 3 give the partition, e.g. "BA011234" gives 1; -1 when they are
            // missing or not numeric.
            return Integer.parseInt(code.substring(2, 4));
        } catch (Exception e) {
            return -1;
        }
    }

    public int getFormatZoneUser(String code) {
        try {
            // Characters 4 to 7 give the zone or user, e.g. "BA011234" gives 1234.
            return Integer.parseInt(code.substring(4, 8));
        } catch (Exception e) {
            return -1;
        }
    }

    public int getNumType(String code) {
        try {
            // The two letters are read as a base-36 number, e.g. "BA" gives 11 * 36 + 10 = 406; 0
            // on failure.
            return Integer.valueOf(code.substring(0, 2), 36);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isFormatAlarme(String code) {
        if (code.length() < 2)
            return true;
        String func = code.substring(0, 2);
        // Entries are checked in table order, so the first entry matching the function code on
        // either side decides the result; unknown or short codes count as alarms.
        for (SiaAlarme sia : listeAla) {
            if (sia.ala.equals(func))
                return true;
            else if (sia.fin.equals(func))
                return false;
        }
        return true;
    }

    protected String getFormatAlarme(String code) {
        if (code.length() < 2)
            return null;
        String func = code.substring(0, 2);
        // Finds the entry whose end code matches and swaps in its alarm code, keeping the rest,
        // e.g. partition and zone digits; null if no entry matches.
        for (SiaAlarme sia : listeAla)
            if (sia.fin.equals(func))
                return sia.ala + code.substring(2);
        return null;
    }

    protected String getFormatFinAlarme(String code) {
        if (code.length() < 2)
            return null;
        String func = code.substring(0, 2);
        // Finds the entry whose alarm code matches and swaps in its end code, keeping the rest;
        // null if no entry matches.
        for (SiaAlarme sia : listeAla)
            if (sia.ala.equals(func))
                return sia.fin + code.substring(2);
        return null;
    }

    // codes fonction groupes par type d'entite : "XX.YY-<lettre>-", la lettre indexant ENTITES_TYPES
    private static final String FCT_ENTITES = "AR.AT.DT.JL.JO.LB.LD.LE.LF.LS.LU.LX.RA.RB.RD.RN.RP.RR.RS.RU.TC.TE.TH.TJ.TS.TW.TX.TZ"
            + ".UX.VY.VZ.XA.XX.YA.YC.YF.YG.YH.YI.YJ.YK.YM.YN.YO.YP.YQ.YR.YS.YT.YW.YX.YY-A-BV.CA.CD.CG.CI.CT.CW.FI.FK.JA.JR"
            + ".NF.NL.NM.OA.OG.OI-B-BC.CE.CF.CJ.CK.CL.CQ.CR.DA.DB.EE.JD.JH.JK.JP.JS.JT.JV.JX.JY.JZ.OC.OH.OJ.OK.OL.OP"
            + ".OQ.OR.OT.RX-C-AA.CO.SC.YU-D-CX-E-DC.DD.DE.DF.DG.DH.DI.DJ.DK.DL.DM.DN.DO.DP.DQ.DR.DS.DV.DW.DX.DY.DZ-F-DU"
            + "-G-EJ.EM.EN.ES-H-ER.ET-I-EX-J-LR.LT.RT-K-MI-L-NC.NR.NT-M-OU.OV-N-RC.RO-O-XH.XJ.XL.XQ.XS-P-YZ-Q-";

    private static final Type[] ENTITES_TYPES = {Type.SANS, Type.PARTITION, Type.USER, Type.CONDITION, Type.FCT_ANNEXE, Type.PORTE,
            Type.DEALER_ID, Type.EXP_DEVICE, Type.EXPANDER, Type.DEVICE, Type.LIGNE, Type.MESSAGE, Type.RESEAU, Type.SORTIE, Type.RELAI,
            Type.RECEPTEUR, Type.AUTRE};

    @Override
    public Type getFormatTypeEntite(String code) {
        if (code.length() < 2)
            return Type.SANS;
        String func = code.substring(0, 2);
        // The first occurrence of the function code in FCT_ENTITES is taken; codes not listed
        // default to ZONE.
        int offset = FCT_ENTITES.indexOf(func);
        if (offset == -1)
            return Type.ZONE;

        // The letter after the next dash names the group, e.g. "OI" is followed by "-B-", and 'B'
        // - 'A' = 1 selects PARTITION.
        int fin = FCT_ENTITES.substring(offset).indexOf('-');
        if (fin == -1)
            return Type.ZONE;
        int index = FCT_ENTITES.charAt(offset + fin + 1) - 'A';
        // A letter outside ENTITES_TYPES falls back to ZONE instead of throwing.
        return LCompare.isCreneau(0, index, ENTITES_TYPES.length - 1) ? ENTITES_TYPES[index] : Type.ZONE;
    }

    public boolean isPartitionRecue() {
        return true;
    }

    public boolean isZoneUserRecue() {
        return true;
    }

    protected boolean isFormatValide(String code) {
        // The first two characters must be uppercase letters and the others digits, with '?'
        // accepted anywhere; an empty code passes.
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c != '?')
                if (i < 2) {
                    if (!Character.isUpperCase(c))
                        return false;
                } else {
                    if (!Character.isDigit(c))
                        return false;
                }
        }
        return true;

    }
}
