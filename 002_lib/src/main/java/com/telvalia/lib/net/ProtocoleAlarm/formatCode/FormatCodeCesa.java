package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LUty;

/**
 Format code 3 chiffres du protocole CESA&nbsp;:
 alarme = 1 ou 3, fin alarme = 2 ou 4
 */
public class FormatCodeCesa extends FormatCodeDivers12
{

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Alarme sauf 2 et 4
     * @param code Code alarme
     * @return Est une alarme
     */
    @Override
    public boolean isFormatAlarme(String code)
        {
            // Alarms are functions 1 and 3, and any other first character except the end functions
            // 2 and 4.
            return code.charAt(0) != '2' && code.charAt(0) != '4';
        }

    /**
     * 4 -> 3, sinon 1
     * @param code Code alarme
     * @return Code alarme
     */
    @Override
    protected String getFormatAlarme(String code)
        {
            if (code.charAt(0) == '4')
                return "3" + code.substring(1);
            return "1" + code.substring(1);
        }

    /**
     * 3 -> 4, sinon 2
     * @param code Code alarme
     * @return Code fin alarme
     */
    @Override
    protected String getFormatFinAlarme(String code)
    {
        if (code.charAt(0) == '3')
            return "4" + code.substring(1);
        return "2" + code.substring(1);
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * 003 006 009 012 020 + 100 -> 499
     * @param code Code alarme
     * @return Est syntaxiquement valide
     */
    @Override
    protected boolean isFormatValide(String code)
    {
        if (code.length() != 3)
            return false;

        // These five low codes are accepted before the 100 to 499 range test, which they would
        // otherwise fail.
        if ("003\n006\n009\n012\n020".contains(code))
            return true;
        int num = (int) LUty.convExactNumber(code);
        return LCompare.isCreneau(100, num, 499);
    }
}
