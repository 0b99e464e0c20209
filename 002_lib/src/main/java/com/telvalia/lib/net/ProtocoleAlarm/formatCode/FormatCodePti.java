/*
 * Accepts codes of at least three characters and treats them as alarms unless they start with '2'.
 * Swapping the first character between 1 and 2 converts between the forms, as between CODE_APPEL
 * and CODE_FIN_APPEL.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

public class FormatCodePti extends FormatCode {
    public static final String CODE_APPEL = "101";
    public static final String CODE_FIN_APPEL = "201";

    public boolean isFormatAlarme(String code) {
        return code.charAt(0) != '2';
    }

    @Override
    protected String getFormatAlarme(String code) {
        return 1 + code.substring(1);
    }

    @Override
    protected String getFormatFinAlarme(String code) {
        return 2 + code.substring(1);
    }

    @Override
    protected boolean isFormatValide(String code) {
        return code.length() >= 3;
    }
}
