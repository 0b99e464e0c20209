/*
 * Builds and parses the brace-prefixed system codes of the alarm protocol, such as "{am}05",
 * "{+BLO}123" or "{APP}S". The getCode* builders produce strings that getType classifies back into
 * the Type enum. Most predicates go through getType: isValide, isPeriodique, isUser, isSuivi,
 * getNumZoneUser and getFormatTypeEntite. getFormatAlarme and getFormatFinAlarme rewrite a code
 * between its start and end forms. getNumPartition and stripPrefix pull the two-digit partition or
 * the trailing code out of a built string. The class's methods are static and share no state.
 */
package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.util.Arrays;

public class FormatSystem {

    /**
     * Constant order matters: isPeriodic and isMarcheArret compare ordinals against the block
     * running from ABS_TEST to RTD_ARRET, so inserting or moving a constant inside it changes
     * their results.
     */
    public enum Type {
        UNKNOWN, ABS_TEST, INA_TEST, RTD_TEST, ABS_MARCHE, INA_MARCHE, RTD_MARCHE, ABS_ARRET, INA_ARRET, RTD_ARRET, DEB_BLOCAGE, FIN_BLOCAGE, DEB_ESSAI, FIN_ESSAI, BEGAIEMENT, FMT_INCONNU, INFO_INCONNUE, DEB_ECOUTE, FIN_ECOUTE, DEB_ENREG, FIN_ENREG, DEB_SUIVI, FIN_SUIVI, LDD_OK, LDD_ERROR, DEB_INTERPH, FIN_INTERPH, ACTION_MAN, APPEL, APPEL_SORTANT, APPEL_ENTRANT, USER_ALARME, USER_FIN;

        public boolean isPeriodic() {
            return LCompare.isCreneau(ABS_TEST.ordinal(), ordinal(), RTD_ARRET.ordinal());
        }

        /**
         * Covers the six types from ABS_MARCHE to RTD_ARRET, the ones whose codes carry a
         * partition number.
         */
        public boolean isMarcheArret() {
            return LCompare.isCreneau(ABS_MARCHE.ordinal(), ordinal(), RTD_ARRET.ordinal());
        }

        /**
         * Seven end types: the FIN_ half of each of the six signed pairs, plus USER_FIN.
         */
        public boolean isFinAlarme() {
            return this == FIN_BLOCAGE || this == FIN_ESSAI || this == FIN_ECOUTE || this == FIN_ENREG || this == FIN_INTERPH || this == FIN_SUIVI|| this == USER_FIN ;
        }
    }

///////////////////////////////////////////////
// Getter code Spécial Systeme
///////////////////////////////////////////////

    public static String getCodeInfoInconnue(String code) {
        // A null code yields just "{NSA}", which getType still reads as INFO_INCONNUE.
        return "{NSA}" + (code == null ? "" : code);
    }

    /**
     * True for any code that is not one of the seven end types, unrecognised ones included; code
     * must be non-null because getType reads its length.
     */
    public static boolean isFormatAlarme(String code) {
        return !getType(code).isFinAlarme();
    }

    /**
     * Test codes keep the given code after "{at}", ignoring part. Marche and arret codes ignore
     * code and carry the partition as two digits modulo 100: part 7 gives "{am}07" and part 123
     * gives "{am}23". Any other nature gives null.
     */
    public static String getCodeAbsence(Info.Nature nat, String code, int part) {
        switch (nat) {
            case TEST:
                return "{at}" + code;
            case MARCHE:
                return String.format("{am}%02d", (part % 100));
            case ARRET:
                return String.format("{aa}%02d", (part % 100));
        }
        return null;
    }

    /**
     * Same layout as getCodeAbsence with the letter i, e.g. ARRET with part 3 gives "{ia}03".
     */
    public static String getCodeInattendu(Info.Nature nat, String code, int part) {
        switch (nat) {
            case TEST:
                return "{it}" + code;
            case MARCHE:
                return String.format("{im}%02d", (part % 100));
            case ARRET:
                return String.format("{ia}%02d", (part % 100));
        }
        return null;
    }

    /**
     * Same layout with the letter r, e.g. TEST with code "X1" gives "{rt}X1".
     */
    public static String getCodeRetard(Info.Nature nat, String code, int part) {
        switch (nat) {
            case TEST:
                return "{rt}" + code;
            case MARCHE:
                return String.format("{rm}%02d", (part % 100));
            case ARRET:
                return String.format("{ra}%02d", (part % 100));
        }
        return null;
    }

    public static String getCodeBegaiement(String code) {
        return "{BEG}" + (code == null ? "" : code);
    }

    public static String getCodeFormatInconnu(String fmt) {
        return "{INC}" + (fmt == null ? "" : fmt);
    }

    /**
     * null gives "{APP}", true "{APP}S" and false "{APP}E", which getType maps to APPEL,
     * APPEL_SORTANT and APPEL_ENTRANT.
     */
    public static String getCodeAppel(Boolean sortant) {
        return "{APP}" + (sortant == null ? "" : sortant ? "S" : "E");
    }

    public static Type getType(String code) {
        // longueur admise d'un code systeme
        if (!LCompare.isCreneau(getFormatLenMini(), code.length(), 20)) {
            return Type.UNKNOWN;
        }
        // Les autres codes possiblent commencent tous par '{' ...
        if (code.charAt(0) != '{') {
            return Type.UNKNOWN;
        }
        char ju1 = code.charAt(1);
        char ju2 = code.charAt(2);
        // Peut être un code absence / inattendu / retard
        if (code.charAt(3) == '}') {
            if (ju1 == 'a') {
                if (ju2 == 't') {
                    return Type.ABS_TEST;
                }
                if (ju2 == 'm') {
                    return Type.ABS_MARCHE;
                }
                if (ju2 == 'a') {
                    return Type.ABS_ARRET;
                }
            }

            if (ju1 == 'i') {
                if (ju2 == 't') {
                    return Type.INA_TEST;
                }
                if (ju2 == 'm') {
                    return Type.INA_MARCHE;
                }
                if (ju2 == 'a') {
                    return Type.INA_ARRET;
                }
            }

            if (ju1 == 'r') {
                if (ju2 == 't') {
                    return Type.RTD_TEST;
                }
                if (ju2 == 'm') {
                    return Type.RTD_MARCHE;
                }
                if (ju2 == 'a') {
                    return Type.RTD_ARRET;
                }
            }
        }

        // Peut être un code de début {+LLL} ou de fin {-LLL}
        if (ju1 == '+' || ju1 == '-') {
            String endCode = code.substring(2);
            if (endCode.startsWith("BLO}")) {
                return ju1 == '+' ? Type.DEB_BLOCAGE : Type.FIN_BLOCAGE;
            }
            if (endCode.startsWith("ESS}")) {
                return ju1 == '+' ? Type.DEB_ESSAI : Type.FIN_ESSAI;
            }
            if (endCode.startsWith("ECT}")) {
                return ju1 == '+' ? Type.DEB_ECOUTE : Type.FIN_ECOUTE;
            }
            if (endCode.startsWith("ENR}")) {
                return ju1 == '+' ? Type.DEB_ENREG : Type.FIN_ENREG;
            }
            if (endCode.startsWith("SVR}")) {
                return ju1 == '+' ? Type.DEB_SUIVI : Type.FIN_SUIVI;
            }
            if (endCode.startsWith("PHO}")) {
                return ju1 == '+' ? Type.DEB_INTERPH : Type.FIN_INTERPH;
            }
        }

        // cas un peu a part avec le begaiement
        String endCode = code.substring(1);

        if (endCode.startsWith("BEG}")) {
            return Type.BEGAIEMENT;
        }

        if (endCode.startsWith("INC}")) {
            return Type.FMT_INCONNU;
        }
        if (endCode.startsWith("NSA}")) {
            return Type.INFO_INCONNUE;
        }

        if (endCode.startsWith("ACT}")) {
            return Type.ACTION_MAN;
        }
        if (endCode.startsWith("LDD+}")) {
            return Type.LDD_OK;
        }
        if (endCode.startsWith("LDD-}")) {
            return Type.LDD_ERROR;
        }
        if (endCode.startsWith("APP}")) {
            // The character after "APP}" picks the direction; a missing or other character leaves
            // plain APPEL.
            if (endCode.length() >= 5) {
                char typ = endCode.charAt(4);
                if (typ == 'S') {
                    return Type.APPEL_SORTANT;
                }
                if (typ == 'E') {
                    return Type.APPEL_ENTRANT;
                }
            }
            return Type.APPEL;
        }

        // User codes are exactly five characters, such as "{A12}" or "{F12}". endCode must be four
        // long, and the character at code index 2 must not give -1 from LUty.convExactNumber.
        if (ju1 == 'A' || ju1 == 'F') {
            if (endCode.length() == 4 && LUty.convExactNumber(endCode.substring(1, 2)) != -1) {
                return ju1 == 'A' ? Type.USER_ALARME : Type.USER_FIN;
            }
        }
        return Type.UNKNOWN;
    }

    public static String getCodeActionManuelle(String code) {
        return "{ACT}" + (code == null ? "" : code);
    }

    public static String getCodeSuiviRecep(boolean debut, String code) {
        return getCodeSystem(debut, "SVR", code);
    }

    public static String getCodeBlocage(boolean bloc, String code) {
        return getCodeSystem(bloc, "BLO", code);
    }

    public static String getCodeEssai(boolean bloc, String code) {
        return getCodeSystem(bloc, "ESS", code);
    }

    public static String getCodeEcoute(boolean debut, String code) {
        return getCodeSystem(debut, "ECT", code);
    }

    public static String getCodeEnreg(boolean debut, String code) {
        return getCodeSystem(debut, "ENR", code);
    }

    public static String getCodeLdd(boolean ok) {
        return "{LDD" + (ok ? "+" : "-") + "}";
    }

    public static String getCodeInterphonie(boolean debut) {
        return getCodeSystem(debut, "PHO", null);
    }

    private static String getCodeSystem(boolean debut, String codSys, String codRec) {
        // getCodeBlocage(false, "123") gives "{-BLO}123" and getCodeInterphonie(true) gives
        // "{+PHO}"; a null codRec adds nothing.
        return "{" + (debut ? "+" : "-") + codSys + "}" + (codRec == null ? "" : codRec);
    }

    /**
     * Only the first character is checked, so any "{"-prefixed string counts, even one getType
     * rates UNKNOWN.
     */
    public static boolean isSystem(String code) {
        if (LString.isEmpty(code)) {
            return false;
        }
        return code.charAt(0) == '{';
    }

    /**
     * Reads the two digits after a prefix such as "{ra}", e.g. "{ra}12" gives 12. Test codes and
     * other first letters give -1. A code shorter than three characters throws, because these
     * charAt calls sit outside the try.
     */
    public static int getNumPartition(String code) {
        char c = code.charAt(1);
        // Test que le code ont été appliqué à une partition
        if (c != 'a' && c != 'i' && c != 'r') {
            return -1;
        }
        // Les partitions ne sont pas gérées pour les codes de test ( at, it, rt )
        c = code.charAt(2);
        if (c != 'm' && c != 'a') {
            return -1;
        }
        // The catch turns both a too-short code (substring out of range) and non-numeric digits
        // into -1.
        try {
            int ret = Integer.parseInt(code.substring(4, 6));
            return ret;
        } catch (Exception e) {
        }

        return -1;
    }

    public static int getNumZoneUser(String code) {
        Type type = getType(code);
        // Only marche/arret types reach getNumPartition, so test, user and other codes give -1.
        return type.isMarcheArret() ? getNumPartition(code) : -1;
    }

    public static TransEntite.Type getFormatTypeEntite(String code) {
        Type type = getType(code);
        return type.isMarcheArret() ? TransEntite.Type.PARTITION : TransEntite.Type.SANS;
    }

    /**
     * Turns an end code into its start form: "{-BLO}12" becomes "{+BLO}12" and "{F12}" becomes
     * "{A12}". Any other code is returned unchanged. A null code passes isSystem and then throws
     * in getType.
     */
    protected static String getFormatAlarme(String code) {
        if (isSystem(code) && code.charAt(1) == '-') {
            return "{+" + code.substring(2);
        }
        if( getType(code) == Type.USER_FIN ) {
            return "{A"+code.substring(2);
        }
        return code;
    }

    /**
     * Non-system codes come back unchanged. A lower-case a prefix is dropped with its four
     * characters, so "{am}05" gives "05". Signed and user start codes become end codes: "{+ESS}7"
     * gives "{-ESS}7" and "{A12}" gives "{F12}".
     */
    protected static String getFormatFinAlarme(String code) {
        if (!isSystem(code)) {
            return code;
        }
        if (code.charAt(1) == 'a') {
            return code.substring(4);
        }
        if (code.charAt(1) == '+') {
            return "{-" + code.substring(2);
        }
        if( getType(code) == Type.USER_ALARME ) {
            return "{F"+code.substring(2);
        }
        return code;
    }

    public static boolean isSuivi(String code) {
        Type type = getType(code);
        // Eleven types: start and end of BLO, ESS, ECT, ENR and SVR, plus ACTION_MAN. Any other
        // type, UNKNOWN included, makes the method return true.
        Type[] aPasTrainSuivi = { Type.DEB_BLOCAGE,Type.FIN_BLOCAGE,Type.DEB_ESSAI,Type.FIN_ESSAI,Type.DEB_ECOUTE,Type.FIN_ECOUTE, Type.DEB_ENREG,Type.FIN_ENREG,Type.DEB_SUIVI,Type.FIN_SUIVI,Type.ACTION_MAN  };
        return !Arrays.asList(aPasTrainSuivi).contains(type);
    }

///////////////////////////////////////////////
// Test code système
///////////////////////////////////////////////

    public static boolean isValide(String code) {
        return getType(code) != Type.UNKNOWN;
    }

    public static boolean isPeriodique(String code) {
        return getType(code).isPeriodic();
    }

    public static boolean isUser(String code) {
        FormatSystem.Type type = FormatSystem.getType(code);
        return type == FormatSystem.Type.USER_ALARME || type == FormatSystem.Type.USER_FIN;
    }

///////////////////////////////////////////////
// Spécial code particulier: le code unique
///////////////////////////////////////////////

    public static boolean isCodeOk(String codInf, String codeRecu) {
        // Prefix comparison: isCodeOk("{at}", "{at}123") is true, while a codeRecu shorter than
        // codInf throws StringIndexOutOfBoundsException instead of returning false.
        return codInf.equals(codeRecu.substring(0, codInf.length()));
    }

    /**
     * Lower bound used by getType; the shortest recognised codes, such as "{at}" built with an
     * empty test code, are four characters.
     */
    public static int getFormatLenMini() {
        return 4;
    }

    /**
     * getType bounds the length by the literal 20, not by this value.
     */
    public static int getFormatLenMaxi() {
        return 15;
    }

    /**
     * Returns what follows the first '}' when at least two characters follow it, so "{at}123"
     * gives "123". "{am}5", "{LDD+}" and strings without '}' come back unchanged.
     */
    public static String stripPrefix(String code) {
        int end = code.indexOf('}') + 1;
        if (end > 0 && end + 1 < code.length()) {
            return code.substring(end);
        }
        return code;
    }

}
