package com.telvalia.lib.net.ProtocoleAlarm.formatCode;

import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.util.LCompare;

import java.util.Arrays;

/**
 Ensemble des formats des codes alarmes
 */
public abstract class FormatCode {

    /**
     * Set only by get() after construction; an instance built directly with new keeps null here.
     */
    private Format format;

    /**
     * Informe du format actuel
     * @return Format normalisé des codes alarmes
     */
    public Format getFormat() { return format; }

    /**
     * Obtient l'objet des formats
     * @param fmt Format de protocole d'alarme (Format)
     * @return Objet des formats normalisés ou CESA par défaut
     */
    public static FormatCode get(Format fmt)
        {
            FormatCode fmtCode;
            // A null fmt throws NullPointerException here, since a switch on an enum reads the
            // value before matching any case.
            switch (fmt)
            {
                case DIVERS:
                case SURTEC:
                case SECOM:
                case DAITEM:
                case SESCOA:
                case SCANCOM:
                case SAFELINE:
                    fmtCode = new FormatCodeDivers12();
                    break;

                case BELLEDONNE:
                    fmtCode = new FormatCodeBelledonne();
                    break;

                case SECOM3:
                    fmtCode = new FormatCodeSecom3();
                    break;

                case SERIEE:
                    fmtCode = new FormatCodeSeriee();
                    break;

                case AETA:
                case STRATEL:
                    fmtCode = new FormatCodeDiversAF();
                    break;
                case ADEMCO:
                    fmtCode = new FormatCodeAdemco();
                    break;

                case ADEMCO_SRG:
                    fmtCode = new FormatCodeAdemcoSrg();
                    break;

                case BIOTEL:
                    fmtCode = new FormatCodeBiotel();
                    break;

                case CONTACT_ID:
                    fmtCode = new FormatCodeContact();
                    break;

                case SIA_H:
                    fmtCode = new FormatCodeSiaH();
                    break;

                case SIA_R:
                    fmtCode = new FormatCodeSiaR();
                    break;

                case PTI:
                    fmtCode = new FormatCodePti();
                    break;

                case GETRALINE:
                    fmtCode = new FormatCodeGetraline();
                    break;

                case F1COM:
                    fmtCode = new FormatCodeF1Com();
                    break;

                case HISEC:
                    fmtCode = new FormatCodeHisec();
                    break;

                default:
                    // CESA par défaut
                    fmtCode = new FormatCodeCesa();
                    break;
            }
            // The format is set after the switch, so every branch, including the CESA default,
            // remembers the requested format rather than the class picked.
            fmtCode.format = fmt;
            return fmtCode;
        }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de la taille minimun<br>
     * Précise si la taille est fixe
     * @return Longueur minimale des codes alarmes
     */
    public int getLenMini(String code)
    {
        // System-format codes take precedence over the subclass rules, here and in every other
        // dispatching method below.
        if (FormatSystem.isSystem(code))
            return FormatSystem.getFormatLenMini();
        return getFormatLenMini();
    }

    /**
     * Informe de la taille minimun<br>
     * Précise si la taille est fixe
     * @return Longueur minimale des codes alarmes
     */
    public int getFormatLenMini()
    {
        // The default is three characters; subclasses with fixed-length codes override both
        // bounds.
        return 3;
    }

    /**
     * Informe de la taille maximun<br>
     * Précise si la taille est fixe
     * @return Longueur maximum de la taille des codes alarmes
     */
    public int getLenMaxi(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.getFormatLenMaxi();
        return getFormatLenMaxi();
    }

    /**
     * Informe de la taille maximun<br>
     * Précise si la taille est fixe
     * @return Longueur maximum de la taille des codes alarmes
     */
    public int getFormatLenMaxi()
    {
        return 3;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de la fréquence du code
     * @param code Code alarme
     * @return Fréquence si numérique
     */
    public int getNumType(String code)
    {
        return 0;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe du numéro de la partition<br>
     * Si codes système, informe de l'appartenance partition ou système<br>
     * Retourne -1 si code non valide
     * @param code Code alarme
     * @return Numéro de partition
     */
    public int getNumPartition(String code)
    {
        // A partition from the system format wins; -1 there means none, so the prefix is stripped
        // and the remainder is read by the concrete format.
        if (FormatSystem.isSystem(code)) {
            int numPart = FormatSystem.getNumPartition(code);
            if (numPart != -1)
                return numPart;
            code = FormatSystem.stripPrefix(code);
        }
        return getFormatPartition(code);
    }

    /**
     * Informe du numéro de la partition<br>
     * Retourne -1 si code non valide
     * @param code Code alarme
     * @return Numéro de partition, -1 si sans
     */
    protected int getFormatPartition(String code)
    {
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe du type d'entité connue du code
     * @param code Code alarme
     * @return Type d'entité pour une analyse zones User
     */
    public final TransEntite.Type getTypeEntite(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.getFormatTypeEntite(code);
        return getFormatTypeEntite(code);
    }

    /**
     * Informe du type d'entité connue du code
     * @param code Code alarme
     * @return Type d'entité pour une analyse zones User
     */
    public TransEntite.Type getFormatTypeEntite(String code)
    {
        return TransEntite.Type.SANS;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe du numéro de la zone
     * @param code Code alarme
     * @return Numéro de la zone de la centrale User, -1 si code non valide ou sans numéro de zone
     */
    public int getNumZoneUser(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.getNumZoneUser(code);
        return getFormatZoneUser(code);
    }

    /**
     * Informe du numéro de la zone
     * @param code Code alarme
     * @return Numéro de la zone de la centrale User, -1 si code non valide ou sans numéro de zone
     */
    protected int getFormatZoneUser(String code)
    {
        return -1;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de l'inverse d'un code alarme, alarme ou fin
     * @param code Code lu par la centrale du site
     * @return Code Alarme ou Fin
     */
    public String getInverse(String code)
    {
        // Relies on isAlarme: a code judged an alarm is turned into its end code, anything else
        // into its alarm code.
        return isAlarme(code) ? getFinAlarme(code) : getAlarme(code);
    }

    /**
     * Détecte la validité en tant que code alarme
     * @param code Code lu par la centrale du site
     * @return Valide en tant que code alarme
     */
    public boolean isAlarme(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.isFormatAlarme(code);
        return isFormatAlarme(code);
    }

    /**
     * Détecte la validité en tant que code alarme
     * @param code Code lu par la centrale du site
     * @return Valide en tant que code alarme
     */
    public abstract boolean isFormatAlarme(String code);

    /**
     * Informe du code alarme correspondant
     * @param code Code lu par la centrale du site
     * @return Code Alarme
     */
    public String getAlarme(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.getFormatAlarme(code);
        return getFormatAlarme(code);
    }
    protected abstract String getFormatAlarme(String code);
    /**
     * Informe de la fin de validité d'un code alarme
     * @param code Code Alarme
     * @return Fin du code Alarme
     */
    public String getFinAlarme(String code)
    {
        if (FormatSystem.isSystem(code))
            return FormatSystem.getFormatFinAlarme(code);
        return getFormatFinAlarme(code);
    }
    protected abstract String getFormatFinAlarme(String code);

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de la surcharge possible des format système
     * @return Autorise le format système partition
     */
    public boolean isPartitionRecue()
    {
        return false;
    }

    /**
     * Informe de la surcharge possible des format système
     * @return Autorise le format système zone user
     */
    public boolean isZoneUserRecue()
    {
        return false;
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de la possibilité que le code soit au format interne de validation
     * @param code Code lu par la centrale du site
     * @return Est au format système
     */
    public static boolean isSystem(String code) {
        return FormatSystem.isSystem(code);
    }

    /**
     * Informe de la validité du code
     * @param code Code lu par la centrale du site
     * @return Est syntaxiquement valide
     */
    public boolean isValide(String code)
    {
        // Empty codes are rejected first, so that isFormatValide implementations may read the
        // first character.
        if (code.isEmpty())
            return false;
        if (FormatSystem.isSystem(code))
            return FormatSystem.isValide(code);

        // The format bounds are used directly, not getLenMini(code), because system codes have
        // already returned above.
        if (! LCompare.isCreneau(getFormatLenMini(), code.length(), getFormatLenMaxi()))
            return false;
        return isFormatValide(code);
    }

    /**
     * Informe de la validité du code au format à tester
     * @param code Code lu par la centrale du site
     * @return Est syntaxiquement valide
     */
    protected abstract boolean isFormatValide(String code);

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

    /**
     * Informe de la comparaison d'un code infinitif et d'un code recu
     * @param codInf Code Alarme infirme, avec un ou plusieurs "?"
     * @param codeRecu Code Alarme recu
     * @return Est compatible
     */
    public static boolean isCodeOk(String codInf, String codeRecu)
    {
        // A received code shorter than the pattern is refused here, so the loop below can index
        // codeRecu with positions from codInf.
        if (codInf.length() > codeRecu.length())
            return false;

        if (FormatSystem.isSystem(codeRecu))
            return FormatSystem.isCodeOk(codInf, codeRecu);
        return isFormatCodeOk(codInf, codeRecu);
    }

    /**
     * Informe de la comparaison d'un code infinitif et d'un code recu
     * @param codInf Code distant rapproché d'un code du site, avec ou sans "?"
     * @param codeRecu Code Alarme recu
     * @return Est compatible
     */
    protected static boolean isFormatCodeOk(String codInf, String codeRecu)
    {
        // '?' matches any character, and characters of codeRecu past the pattern's length are
        // ignored, e.g. "1?3" matches "1234".
        for (int i = 0 ; i < codInf.length() ; i++) {
            char c = codInf.charAt(i);
            if (c != '?')
                if (c != codeRecu.charAt(i))
                    return false;
        }
        return true;
    }

    /**
     * Normalise un code :
     * - les caractères non alphanumériques sont effacés, sauf {}+-?
     * - Les 0 de gauche sont effacés
     *
     * @param num Numéro lu par la centrale du site
     * @return Numéro complété par des 0 à gauche jusqu'à 3 caractères s'il commence par un chiffre
     */
    public static String formatCode(String num) {
        final String AUTORISES = "{}+-?";

        if (num.isEmpty())
            return num;

        char[] tab = num.toCharArray();
        boolean gauche0 = true;
        int length = tab.length;
        // A removed character shifts the tail left, so length shrinks and i steps back to examine
        // the character that moved into place.
        for (int i = 0 ; i < length ; i++) {
            // trouve un chiffre ou éventuellement une lettre ou signe autorisé
            char c = tab[i];
            boolean suppr = false;
            if (! Character.isLetterOrDigit(c) && AUTORISES.indexOf(c) == -1)
                suppr = true;
            else if (c != '0')
                gauche0 = false;
            else if (gauche0)
                suppr = true;

            // règle les diverses corrections ici
            if (suppr) {
                length--;
                if (length - i >= 0)
                    System.arraycopy(tab, i + 1, tab, i, length - i);
                i--;
            }
        }
        String retval = new String(Arrays.copyOf(tab, length));

        // Padding applies only when the result starts with a digit, e.g. "00#12" gives "12" then
        // "012", while "A5" stays "A5".
        if (! retval.isEmpty() && Character.isDigit(retval.charAt(0)))
        {
            while (retval.length() < 3)
                retval = '0' + retval;
        }
        return retval;
    }

}
