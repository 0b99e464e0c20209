package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static alarm table of its own, which FormatCodeSiaBase fills on first construction using
 * the suffixes AR, BU, SH and TJ.
 */
public class FormatCodeSiaR extends FormatCodeSiaBase {
    private static final List<SiaAlarme> listeAla = new ArrayList<>();
    private static final String[] stdAlarmRestore = {"AR", "BU", "SH", "TJ"};

    public FormatCodeSiaR() {
        super(listeAla, stdAlarmRestore);
    }
}
