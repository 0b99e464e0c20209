/*
 * Maps the two-letter period codes stored with editions to periods, with French labels returned by
 * toString.
 */
package com.telvalia.lib.metier.bdd.editAuto;

public enum EditPeriod {
    DATE_MANUELLE("DM", "Dates manuelles"),
    JOUR_COUR("JC", "Jour courant"),
    JOUR_PREC("JP", "Jour précédent"),
    SEMAINE_COUR("SC", "Semaine courante"),
    SEMAINE_PREC("SP", "Semaine précédente"),
    MOIS_COUR("MC", "Mois courant"),
    MOIS_PREC("MP", "Mois précédent");

    private final String code;
    private final String libelle;

    private EditPeriod(String cod, String lib) {
        this.code = cod;
        this.libelle = lib;
    }

    /**
     * Scans the values in order; an unknown code falls back to DATE_MANUELLE, and a null code
     * throws.
     */
    public static EditPeriod getFor(String c) {
        for (EditPeriod ep : values()) {
            if (c.equals(ep.code))
                return ep;
        }
        return DATE_MANUELLE;
    }

    /**
     * Every period except manual dates counts as periodic.
     */
    public boolean isPeriodic() {
        return this != DATE_MANUELLE;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.libelle;
    }
}
