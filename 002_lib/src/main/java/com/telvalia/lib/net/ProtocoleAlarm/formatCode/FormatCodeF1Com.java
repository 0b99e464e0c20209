package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LUty;

/**
 Format code de F1 Com<br>
 Alarme = 1 ; Fin = 2
 */
public class FormatCodeF1Com extends FormatCodeDivers12 {

    @Override
    public int getFormatZoneUser(String code)
    {
        // No zone or user can be read from F1 Com codes.
        return -1;
    }

    @Override
    public int getFormatLenMini()
    {
        return 7;
    }

    @Override
    public int getFormatLenMaxi()
    {
        return 7;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Code sur 7 caractères
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 7)
            return false;
        int num = (int) LUty.convExactNumber(code);

        return LCompare.isCreneau(1000000, num, 2999999);
    }
}
