/*
 * Decodes three-character codes of two kinds: A or F followed by two digits for a zone alarm or
 * its end, and a few fixed codes. Codes starting with 2 or F are ends of alarm, and every code
 * maps to the ZONE entity type.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite.Type;
import com.telvalia.lib.util.LUty;

public class FormatCodeSeriee extends FormatCode {

    public boolean isFormatAlarme(String code) {
        return "2F".indexOf(code.charAt(0)) == -1;
    }

    @Override
    protected String getFormatAlarme(String code) {
        // A and F codes swap their prefix, e.g. "F12" becomes "A12"; for a validated code, the
        // fixed codes 100 and 200 both map to 100.
        if ("AF".indexOf(code.charAt(0)) != -1)
            return "A" + code.substring(1);
        else if ("100/200".contains(code))
            return "100";
        return null;
    }

    @Override
    protected String getFormatFinAlarme(String code) {
        // Mirror of getFormatAlarme: "A12" becomes "F12", and 100 or 200 become 200.
        if ("AF".indexOf(code.charAt(0)) != -1)
            return "F" + code.substring(1);
        else if ("100/200".contains(code))
            return "200";
        return null;
    }

    @Override
    public Type getFormatTypeEntite(String code) {
        return Type.ZONE;
    }

    public int getFormatZoneUser(String code) {
        try {
            // Fixed codes report zone 100, while A and F codes read two digits, e.g. "A07" gives
            // 7.
            if ("AF".indexOf(code.charAt(0)) == -1)
                return 100;
            else
                return Integer.valueOf(code.substring(1, 3));
        } catch (Exception e) {
            return -1;
        }
    }

    protected boolean isFormatValide(String code) {
        if (code.length() != 3)
            return false;
        // The four fixed codes are accepted outright; any other code needs an A or F prefix and
        // two characters for which LUty.convExactNumber does not return -1.
        if ("100/200/300/399".contains(code))
            return true;
        if ("AF".indexOf(code.charAt(0)) < 0)
            return false;
        return LUty.convExactNumber(code.substring(1)) != -1;
    }
}
