package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.util.LUty;

/**
 Format code GETRALINE<br>
 Le code a une taille de 5<br>
 dernier caractère = 0 pour une fin d'alarme<br>
 3ème caractère à 0 ou 1
 */
public class FormatCodeGetraline extends FormatCode
{

    @Override
    public int getFormatLenMini()
    {
        return 5;
    }

    @Override
    public int getFormatLenMaxi()
    {
        return 5;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public boolean isFormatAlarme(String code)
    {
        // A code of the wrong length is treated as an alarm, not as an end.
        if (code.length() != 5)
            return true;
        return code.charAt(4) != '0';
    }

    @Override
    protected String getFormatAlarme(String code)
    {
        if (code.length() != 5)
            return null;
        // Only codes with '0' as the third character can be inverted; the others give null.
        if (code.charAt(2) != '0')
            return null;

        // The last character says the state: 1 for an alarm, 0 for an end, e.g. "12030" becomes
        // "12031".
        return code.substring(0, 4) + '1';
    }

    @Override
    protected String getFormatFinAlarme(String code)
    {
        if (code.length() != 5)
            return null;
        if (code.charAt(2) != '0')
            return null;

        return code.substring(0, 4) + '0';
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Code de 5 caractères, numérique positif,
     * avec le 3ème caractère à 0 ou 1
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 5)
            return false;
        // The code must convert to a positive decimal number, so "00000" fails.
        if (LUty.convDecimal(code) <= 0)
            return false;

        char ack = code.charAt(2);
        return ack == '0' || ack == '1';
    }


}
