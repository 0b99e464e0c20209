/*
 * Interprets three-digit codes from 100 to 299, where a leading 1 marks an alarm and 2 its end. It
 * is the parent of the CESA, BELLEDONNE and F1 Com formats. The conversions only replace the first
 * character, so "215" becomes "115" and back.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.util.LCompare;

/**
 Format code 3 chiffres des propriétaires Alarme = 1, fin alarme = 2
 */
public class FormatCodeDivers12 extends FormatCode {

    @Override
    public boolean isFormatAlarme(String code)
        {
            return code.charAt(0) != '2';
        }

    @Override
    protected String getFormatAlarme(String code)
        {
            return "1" + code.substring(1);
        }

    @Override
    protected String getFormatFinAlarme(String code)
    {
        return "2" + code.substring(1);
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatZoneUser(String code)
    {
        try {
            // Characters 1 to 2 give the zone, so "115" gives 15. Short or non-numeric codes fall
            // back to -1.
            return Integer.parseInt(code.substring(1, 3));
        }
        catch (Exception e) { }
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Zones divers
     *
     * @return Type ZONE
     */
    @Override
    public TransEntite.Type getFormatTypeEntite(String code)
        {
            return TransEntite.Type.ZONE;
        }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * 100 -> 299
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 3)
            return false;
        try {
            // "099" parses to 99 and fails the range.
            int num = Integer.parseInt(code);
            return LCompare.isCreneau(100, num, 299);
        } catch (NumberFormatException e) { }
        return false;
    }
}
