package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.util.LUty;

/**
 Format code BIOTEL
 */
public class FormatCodeBiotel extends FormatCode {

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
    public int getFormatZoneUser(String code)
    {
        return -1;
    }

    /**
     * @param code Code alarme
     * @return Toujours vrai
     */
    @Override
    public boolean isFormatAlarme(String code)
    {
        // Every code counts as an alarm, so getInverse goes through getFormatFinAlarme and returns
        // null.
        return true;
    }

    /**
     * Non géré
     * @param code Code alarme
     * @return null
     */
    @Override
    protected String getFormatAlarme(String code)
    {
        return null;
    }

    /**
     * Non géré
     * @param code Code alarme
     * @return null
     */
    @Override
    protected String getFormatFinAlarme(String code)
    {
        return null;
    }

    /**
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 4)
            return false;

        // The code is accepted when its conversion through LUty.convBase gives a non-zero value.
        return LUty.convBase(code, 4, 16) != 0;
    }
}
