/*
 * Handles four-digit codes where a leading 1 marks an alarm and 2 its end, and the next three
 * digits give a zone number. Every code maps to the ZONE entity type.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite.Type;
import com.telvalia.lib.util.LCompare;

public class FormatCodeSecom3 extends FormatCode {
    public boolean isFormatAlarme(String code) {
        return code.charAt(0) != '2';
    }

    public int getFormatLenMini() {
        return 4;
    }

    @Override
    public int getFormatLenMaxi() {
        return 20;
    }

    protected String getFormatAlarme(String code) {
        return 1 + code.substring(1);
    }

    protected String getFormatFinAlarme(String code) {
        return 2 + code.substring(1);
    }

    public int getFormatZoneUser(String code) {
        try {
            // Characters 1 to 3 give the zone, e.g. "1042" gives 42.
            return Integer.parseInt(code.substring(1, 4));
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public Type getFormatTypeEntite(String code) {
        return Type.ZONE;
    }

    protected boolean isFormatValide(String code) {
        // Only four-character codes parsing to a value from 1000 through 2999 pass, so "2042" is
        // valid and "3042" is not; a signed value such as "+999" parses but falls below 1000.
        if (code.length() != 4)
            return false;
        try {
            int num = Integer.parseInt(code);
            return LCompare.isCreneau(1000, num, 2999);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
