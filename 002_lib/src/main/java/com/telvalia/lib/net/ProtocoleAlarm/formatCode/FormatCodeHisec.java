/*
 * Interprets codes whose first digit 1 or 2 separates an alarm from its end, with three digits
 * after it giving a type number and the following three giving a zone or user number. Alarm and
 * end-of-alarm forms differ only in that first digit.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite.Type;
import com.telvalia.lib.util.LUty;

public class FormatCodeHisec extends FormatCode {

    public int getFormatLenMini() {
        return 2;
    }

    @Override
    public int getFormatLenMaxi() {
        return 7;
    }

    public int getNumType(String code) {
        // A code shorter than four characters is padded so substring(1, 4) succeeds, e.g. "12"
        // becomes "1200", which gives 1 + 200 * 2 = 401.
        if (code.length() < 4)
            code += "00";
        try {
            // For parsable input the result is odd; 0 signals a code that could not be parsed.
            return 1 + Integer.parseInt(code.substring(1, 4)) * 2;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getFormatZoneUser(String code) {
        try {
            // Characters 4 to 6 hold the number, so a code shorter than seven characters yields
            // -1.
            return Integer.parseInt(code.substring(4, 7));
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isFormatAlarme(String code) {
        return code.charAt(0) != '2';
    }

    protected String getFormatAlarme(String code) {
        return 1 + code.substring(1);
    }

    protected String getFormatFinAlarme(String code) {
        return 2 + code.substring(1);
    }

    public Type getFormatTypeEntite(String code) {
        try {
            int num = Integer.parseInt(code.substring(1, 4));
            // Only entity number 24 maps to USER, any other number maps to ZONE, and an unparsable
            // code maps to SANS.
            return num == 24 ? Type.USER : Type.ZONE;
        } catch (Exception e) {
            return Type.SANS;
        }
    }

    @Override
    public boolean isZoneUserRecue() {
        return true;
    }

    protected boolean isFormatValide(String code) {
        // The first character must be 1 or 2, and LUty.convExactNumber of the whole code must be
        // positive.
        if ("12".indexOf(code.charAt(0)) < 0)
            return false;
        return LUty.convExactNumber(code) > 0;
    }
}
