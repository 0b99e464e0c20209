package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static alarm table of its own, which FormatCodeSiaBase fills on first construction using
 * the suffixes AH, BU, SR and TJ.
 */
public class FormatCodeSiaH extends FormatCodeSiaBase {
    private static final List<SiaAlarme> listeAla = new ArrayList<>();
    private static final String[] stdAlarmRestore = {"AH", "BU", "SR", "TJ"};

    public FormatCodeSiaH() {
        super(listeAla, stdAlarmRestore);
    }
}
