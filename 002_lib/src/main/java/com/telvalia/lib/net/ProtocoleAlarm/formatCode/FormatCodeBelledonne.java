/*
 * Interprets four-character BELLEDONNE codes. It reuses the FormatCodeDivers12 conversions, where
 * 1 marks an alarm and 2 its end, but only function 1 counts as an alarm. The inherited base
 * validation checks the 4 to 4 length before isFormatValide runs.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.util.LUty;

/**
 Format code BELLEDONNE
 */
public class FormatCodeBelledonne extends FormatCodeDivers12 {

    @Override
    public int getFormatLenMini()
    {
        return 4;
    }

    @Override
    public int getFormatLenMaxi()
    {
        return 4;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public boolean isFormatAlarme(String code)
    {
        return code.charAt(0) == '1';
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatZoneUser(String code)
    {
        try {
            // Reads characters 1 to 3 as a number, so "1012" gives 12. A letter, as in "10A2",
            // throws and yields -1.
            return Integer.parseInt(code.substring(1, 4));
        }
        catch (Exception e) { }
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getNumType(String code)
    {
        try {
            // Functions 1 and 2 give 1, function 3 gives 3, and any other gives 0. An empty code
            // throws and also yields 0.
            int ret = (int) LUty.convExactNumber(code.substring(0, 1));
            if (ret == 1 || ret == 2)
                return 1;
            if (ret == 3)
                return 3;
            return 0;
        }
        catch (Exception e) { }
        return 0;
    }

    /**
     * Hxyz
     * 3000, 3001, 3002 acceptés
     * 1xyz ou 2xyz avec xyz chiffres ou lettres majuscules
     *
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 4)
            return false;
        char func = code.charAt(0);
        if (func == '3')
            return "3000\r3001\r3002".contains(code);
        if (func != '1' && func != '2')
            return false;
        for (int i = 1 ; i < 4 ; i++) {
            char c = code.charAt(i);
            // The c > 'Z' bound rejects lowercase and non-ASCII letters, leaving only 0-9 and A-Z.
            if (! Character.isLetterOrDigit(c) || c > 'Z')
                return false;
        }
        return true;
    }
}
