/*
 * Pairs an alarm code with its end code, given directly, split from a string after two characters
 * ("ABCD" gives "AB" and "CD"), or built by prefixing one shared character to each of two letters.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

class SiaAlarme {

    public String ala;
    public String fin;

    public SiaAlarme(String ala_, String fin_) {
        ala = ala_;
        fin = fin_;
    }

    SiaAlarme(String cod) {
        ala = cod.substring(0, 2);
        fin = cod.substring(2);
    }

    SiaAlarme(char cod, String alaFin) {
        ala = cod + alaFin.substring(0, 1);
        fin = cod + alaFin.substring(1, 2);
    }

}
