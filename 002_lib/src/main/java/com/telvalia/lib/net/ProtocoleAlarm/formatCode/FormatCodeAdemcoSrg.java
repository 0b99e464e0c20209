/*
 * Interprets three-character ADEMCO SRG codes made of a function character (A, F, R, T or 1 to 5)
 * and a number from 01 to 15, with 100 also accepted. Functions 1/2 and 3/4 pair an alarm with its
 * end, and A and T end as F. F and R are brought back to A. The 5xx family instead pairs three
 * fixed couples of codes. Zone extraction and entity typing both treat 100 as carrying no number.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.util.LUty;

/**
 Format code ADEMCO SRG
 */
public class FormatCodeAdemcoSrg extends FormatCode {

    @Override
    public boolean isFormatAlarme(String code)
        {
            // Functions A, T, 1 and 3 are alarms; among the 5xx codes, 503, 509 and 514 are ends.
            if (code.charAt(0) == '5')
                return ! "503|509|514".contains(code);
            return "AT13".indexOf(code.charAt(0)) != -1;
        }

    @Override
    protected String getFormatAlarme(String code)
        {
            // Any first character not matched below, F and R included, is replaced by A.
            char func = 'A';
            switch (code.charAt(0))
            {
            case '2':
                func = '1';
                break;
            case '4':
                func = '3';
                break;
            case '5':
                //503-504, 508-509, 514-505
                int pnt = (int) LUty.convExactNumber(code.substring(1));
                if (pnt == 3)
                    return "504";
                if (pnt == 9)
                    return "508";
                if (pnt == 14)
                    return "505";
                break;
            }
            return func + code.substring(1);
        }

    @Override
    protected String getFormatFinAlarme(String code)
    {
        char func = 'F';
        switch (code.charAt(0))
        {
            case '1':
                func = '2';
                break;
            case '3':
                func = '4';
                break;
            case '5':
                //503-504, 508-509, 514-505
                int pnt = (int) LUty.convExactNumber(code.substring(1));
                if (pnt == 4)
                    return "503";
                if (pnt == 5)
                    return "514";
                if (pnt == 8)
                    return "509";
                break;
        }
        return func + code.substring(1);
    }
    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatZoneUser(String code)
    {
        try {
            // "100" is the only valid function-1 code with number 00, and it carries no zone.
            // Function 5 also gives -1 through the check below.
            if (code.equals("100"))
                return -1;
            if ("AFRT1234".indexOf(code.charAt(0)) == -1)
                return -1;
            return Integer.parseInt(code.substring(1, 3));
        }
        catch (Exception e) { }
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public TransEntite.Type getFormatTypeEntite(String code)
    {
        // The length test comes before charAt, so an empty code returns SANS instead of throwing.
        // Functions 1 and 2 are users, A, F, R, T, 3 and 4 are zones, and 5 has no entity.
        if (code.equals("100") || code.length() < 1)
                return TransEntite.Type.SANS;
        if ("12".indexOf(code.charAt(0)) != -1)
            return TransEntite.Type.USER;
        if ("AFRT34".indexOf(code.charAt(0)) != -1)
                return TransEntite.Type.ZONE;
        return TransEntite.Type.SANS;
    }

    /**
     * Fonction A, F, R, T ou 1 à 5 suivie d'un numéro de 01 à 15<br>
     * 00 accepté pour la fonction 1
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 3)
            return false;

        char func = code.charAt(0);
        if ("AFRT12345".indexOf(func) < 0)
            return false;

        int zone = (int) LUty.convExactNumber(code.substring(1));
        // "A16" fails the range. "100" is the one code with number 00 that passes.
        if (zone < 1 || zone > 15)
        {
            if (func != '1' || zone != 0)
                return false;
        }
        return true;
    }

}
