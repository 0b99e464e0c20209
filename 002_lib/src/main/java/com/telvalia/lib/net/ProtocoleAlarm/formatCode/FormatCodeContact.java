/*
 * Interprets Contact ID codes of 2 to 9 characters. They hold a qualifier (1, 3 or 6), a
 * three-digit event at characters 1-3, a two-digit partition at 4-5 and a three-digit zone or user
 * at 6-8. Any qualifier but 3 is an alarm, and 3 is its end, except that event 628 is paired with
 * 627 in the conversions. Wildcards '?' are accepted after the first event digit and read as 0
 * when typing or ranking.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;

/**
 Format code Contact ID<br>
 Alarme = 1 ; Fin = 3
 */
public class FormatCodeContact extends FormatCode
{

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    public int getFormatLenMini()
    {
        return 2;
    }

    @Override
    public int getFormatLenMaxi()
    {
        return 9;
    }

    @Override
    public int getNumType(String code)
    {
        int offset = 1;

        // Pads short codes so the event can be read. "113" becomes "11300", giving 130*2+1 = 261.
        // "1???" reads event 000 with offset 0 and gives 0, so wildcard codes rank even and exact
        // codes odd.
        if (code.length() < 4)
            code += "00";
        if (code.indexOf('?') != -1) {
            code = code.replaceAll("\\?", "0");
            offset = 0;
        }
        try {
            return Integer.parseInt(code.substring(1, 4)) * 2 + offset;
        }
        catch (Exception e) { }
        return 0;
    }

    @Override
    public int getFormatPartition(String code)
    {
        try {
            // For "113001015", characters 4-5 give partition 1. A code shorter than 6 throws and
            // returns -1.
            return Integer.parseInt(code.substring(4, 6));
        }
        catch (Exception e) { }
        return -1;
    }

    @Override
    public int getFormatZoneUser(String code)
    {
        try {
            // The same code gives zone or user 15 from characters 6-8.
            return Integer.parseInt(code.substring(6, 9));
        }
        catch (Exception e) { }
        return -1;
    }

    @Override
    public boolean isFormatAlarme(String code)
    {
        // 1628 counts as an end, so its inverse goes through getFormatAlarme, which maps it to
        // 1627.
        if (code.startsWith("1628"))
            return false;

        return code.charAt(0) != '3';
    }

    @Override
    protected String getFormatAlarme(String code)
        {
            if (code.length() >= 5 && code.startsWith("628", 1))
                return "1627" + code.substring(4);
            return "1" + code.substring(1);
        }

    @Override
    protected String getFormatFinAlarme(String code)
        {
            if (code.length() >= 5 && code.startsWith("1627"))
                return "3628" + code.substring(4);
            return "3" + code.substring(1);
        }

    @Override
    public TransEntite.Type getFormatTypeEntite(String code)
        {
            final short[] UserNo400 = {313, 574, 604, 607, 625, 642, 652, 653};
            final short[] Zone__400 = {416, 423, 426, 427, 428, 432, 433, 434, 461, 465};
            final short[] Sans = {301, 302, 305, 308, 601, 602, 603};

            int xyz;
            try {
                xyz = Integer.parseInt(code.substring(1, 4).replaceAll("\\?", "0"));
            }
            catch (Exception e) { return TransEntite.Type.SANS; }

            // Events 4xx are user events unless they appear in Zone__400. Other events are zones
            // unless listed as user or as having no entity. So "1401" is USER, "1602" is SANS and
            // "1130" is ZONE.
            if (code.charAt(1) == '4') {
                for (short u : Zone__400) {
                    if (xyz == u)
                        return TransEntite.Type.ZONE;
                }
                return TransEntite.Type.USER;
            }

            for (short u : UserNo400) {
                if (xyz == u)
                    return TransEntite.Type.USER;
            }
            for (short s : Sans) {
                if (xyz == s)
                    return TransEntite.Type.SANS;
            }
            return TransEntite.Type.ZONE;
        }

    @Override
    public boolean isPartitionRecue()
        {
            return true;
        }

    @Override
    public boolean isZoneUserRecue()
        {
            return true;
        }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    @Override
    protected boolean isFormatValide(String code)
    {
        if ("136".indexOf(code.charAt(0)) < 0)
                return false;
        for (int i = 1 ; i < code.length() ; i++) {
            char c = code.charAt(i);
            if (! Character.isDigit(c))
            {
                // '?' is refused at index 1, so "1?" fails while "11??" passes.
                if (c != '?' || i < getFormatLenMini())
                    return false;
            }

        }
        return true;
    }
}
