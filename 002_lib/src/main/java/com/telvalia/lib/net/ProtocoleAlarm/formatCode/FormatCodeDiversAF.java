/*
 * Interprets codes made of A (alarm) or F (end) followed by digits. The conversions replace only
 * the first character, so "F12" becomes "A12". The base validation first bounds the length to the
 * inherited 3 characters, and the entity type is always ZONE.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;

/**
 Format code des propriétaires Alarme = A, fin alarme = F
 */
public class FormatCodeDiversAF extends FormatCode {

    @Override
    public boolean isFormatAlarme(String code)
        {
            return code.charAt(0) != 'F';
        }

    @Override
    protected String getFormatAlarme(String code)
        {
            return "A" + code.substring(1);
        }

    @Override
    protected String getFormatFinAlarme(String code)
    {
        return "F" + code.substring(1);
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatZoneUser(String code)
    {
        try {
            // Characters 1 to 2 give the zone, so "A07" gives 7. Anything that fails returns -1.
            return Integer.valueOf(code.substring(1, 3));
        } catch (Exception e) { }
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
     * A | F suivi de chiffre
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if ("AF".indexOf(code.charAt(0)) < 0)
            return false;

        try {
            // Parsed only to check that the rest is numeric. The value itself is discarded.
            Long.valueOf(code.substring(1));
            return true;
        } catch (NumberFormatException e) { }
        return false;
    }
}
