/*
 * Accepts any non-empty code as an alarm with no end-of-alarm counterpart: both conversions return
 * null and no zone or user number is extracted, shown by -1.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

public class FormatCodeNone extends FormatCode {

    @Override
    public boolean isFormatAlarme(String code) {
        return true;
    }

    @Override
    protected String getFormatAlarme(String code) {
        return null;
    }

    @Override
    protected String getFormatFinAlarme(String code) {
        return null;
    }

    @Override
    public int getFormatZoneUser(String code) {
        return -1;
    }

    @Override
    protected boolean isFormatValide(String code) {
        return !code.isEmpty();
    }
}
