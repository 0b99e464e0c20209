/*
 * Interprets three-character ADEMCO codes: a function character (A, F or 1 to 8) followed by a
 * two-digit number. A and the odd digits mark an alarm, and F and the even digits mark its end.
 * The two conversions swap each pair: 1/2, 3/4, 5/6, 7/8 and A/F. The base class sends non-system
 * codes here, and its length test uses the inherited bounds of 3 to 3.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;

/**
 Format code ADEMCO
 */
public class FormatCodeAdemco extends FormatCode {

    @Override
    public boolean isFormatAlarme(String code)
        {
            // Assumes a non-empty code. F and the even digits give false.
            return "A13579".indexOf(code.charAt(0)) != -1;
        }

    @Override
    protected String getFormatAlarme(String code)
        {
            // The default A covers F and any character the switch does not match, so "F05" becomes
            // "A05" and "403" becomes "303".
            char func = 'A';
            switch (code.charAt(0))
            {
            case '2':
                func = '1';
                break;
            case '4':
                func = '3';
                break;
            case '6':
                func = '5';
                break;
            case '8':
                func = '7';
                break;
            }
            return func + code.substring(1);
        }

    @Override
    protected String getFormatFinAlarme(String code)
    {
        // The default F covers A and the even digits, so "A05" gives "F05" and "305" gives "405".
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
                func = '6';
                break;
            case '7':
                func = '8';
                break;
        }
        return func + code.substring(1);
    }
    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatZoneUser(String code)
    {
        // Reads characters 1 to 2, so "A05" gives 5. A code shorter than 3 or a non-numeric pair
        // throws and falls through to -1.
        try {
            return Integer.valueOf(code.substring(1, 3));
        } catch (Exception e) { }
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public TransEntite.Type getFormatTypeEntite(String code)
    {
        if (! code.isEmpty()) {
            // Functions A, F and 3 to 6 carry a zone. Functions 1, 2, 7 and 8 carry none.
            if ("AF3456".indexOf(code.charAt(0)) != -1)
                return TransEntite.Type.ZONE;
        }
        return TransEntite.Type.SANS;
    }
    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Fonction A, F ou 1 à 8 suivie d'un numéro sur 2 chiffres :<br>
     * 00 à 02 pour la fonction 1<br>
     * 01 pour la fonction 2<br>
     * 01 à 08 sinon
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 3)
            return false;

        char func = code.charAt(0);
        if ("AF12345678".indexOf(func) < 0)
            return false;

        int zone;
        try {
            zone = Integer.valueOf(code.substring(1));
            // "201" passes, while "202" and "A09" fail. A non-numeric number such as "1AB" is
            // rejected through the catch.
            switch (func)
            {
            case '1':
                if (zone < 0 || zone > 2)
                    return false;
                break;
            case '2':
                if (zone == 1)
                    break;
                return false;
            default:
                if (zone < 1 || zone > 8)
                    return false;
                break;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

}
