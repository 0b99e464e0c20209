/*
 * Static helpers shared by the record classes. They turn booleans, ids, dates and strings into SQL
 * literal text and back, count and purge table rows, encode images to PNG bytes and decode them
 * from blobs, and build regular expressions that find a phone number whatever separators it
 * contains. Most writers return the bare word null for null input, so their result can be
 * concatenated straight into a statement.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.ObjetBaseId;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LString;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringJoiner;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

// Fonctions utilitaires pour les enregistreurs.
public class Enreg {
    
    /**
     * Format name passed to ImageIO.write in getImageData.
     */
    public static final String IMAGE_FORMAT = "png";
    
    public static boolean readBool(char value) {
        // Only 'o', 'O' and '1' count as true; any other character, such as 'n', '0' or 'x', is
        // false.
        return (Character.toUpperCase(value)==Character.toUpperCase('o') || (value=='1'));
    }
    
    public static boolean readBool(String value) {
        return readBool(value, false);
    }
    
    /**
     * Only the first character is read, so "oui" and "1x" are both true. def is returned for input
     * that LString.isEmpty considers empty.
     */
    public static boolean readBool(String value, boolean def) {
        if(LString.isEmpty(value)) {
            return def;
        }
        return readBool(value.charAt(0));
    }
    
    public static String writeBool(Boolean value) {
        if(value == null) return "null";
        // Writes a quoted 'o' or 'n', the characters readBool reads back as true and false.
        return "'"+((value)?'o':'n')+"'";
    }
    
    public static String writeId(int id) {
        // Ids below 1, such as 0 or -1, are written as SQL null.
        return (id<1) ? "null" : String.valueOf(id);
    }
    
    public static String writeBaseId(ObjetBaseId obj) {
        return (obj==null) ? "null" : writeId(obj.getId());
    }
    
    public static String sqlDate(Date date) {
        if (date == null) {
            return "null";
        }
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Builds a quoted compact timestamp in the default time zone: four-digit year, then month,
        // day, hour, minute and second on two digits each. Calendar months start at 0, hence the
        // +1.
        return "'" + LString.leftPad(cal.get(Calendar.YEAR), 4)
                + LString.leftPad2(cal.get(Calendar.MONTH) + 1)
                + LString.leftPad2(cal.get(Calendar.DATE))
                + LString.leftPad2(cal.get(Calendar.HOUR_OF_DAY))
                + LString.leftPad2(cal.get(Calendar.MINUTE))
                + LString.leftPad2(cal.get(Calendar.SECOND)) + "'";
    }
    
    public static String date2str(Date date) {
        if (date == null) {
            return "null";
        }
        // Seconds since the epoch, with milliseconds dropped. str2date multiplies by 1000 again,
        // so a round trip loses the sub-second part: 1500 ms becomes 1 s and then 1000 ms.
        return String.valueOf(date.getTime() / 1000);
    }
    
    public static Date str2date(String str) throws NumberFormatException {
        // Non-numeric text throws NumberFormatException, and so does the "null" that date2str
        // writes.
        return new Date(Long.parseLong(str) * 1000);
    }
    
    //--------------------------------------------------------------------------
    // Si longeur chaine <= lng -> retourne la chaine, sinon la tronque
    // !! Si null -> retourne "null" !!
    public static String StrTrunc(String str, int lng) {
        if (str == null) {
            return "null";
        }
        // ("abcdef", 3) gives "abc". A negative lng makes substring throw.
        return (str.length() <= lng) ? str : str.substring(0, lng);
    }
    
    public static String NoNull(ResultSet set, String column) throws SQLException {
        String result = set.getString(column);
        // SQL NULL is mapped to an empty string.
        return (result == null) ? "" : result;
    }
    
    //--------------------------------------------------------------------------
    // Compte le nombre d'éléments dans une table.
    public static int count(String table) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT COUNT(1) FROM " + table);
            // An empty result set gives 0.
            if (!set.next()) {
                return 0;
            }
            return set.getInt(1);
        }
    }
    
    //--------------------------------------------------------------------------
    // Supprime les entrees de la table vieilles de plus de nbrJours jours
    // (100000 au plus). Exception si nbrJours < mini.
    public static void purge(String table, String field, int nbrJours, int mini) throws Exception {
        Date dtLimite = datePurge(nbrJours, mini);
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // field is compared with the sqlDate literal of the limit.
            bd.executeInstruction("DELETE FROM " + table + " WHERE " + field + "<" + sqlDate(dtLimite) + " LIMIT 100000");
        }
    }
    
    //--------------------------------------------------------------------------
    public static Date datePurge(int nbrJours, int mini) throws Exception {
        // mini is the shortest retention allowed: a call with 10 days and mini 31 throws before
        // any connection is opened.
        if (nbrJours < mini) {
            throw new Exception(String.format("Purge : nbr jours invalide (%d jours / mini: %d)", nbrJours, mini));
        }
        // The limit is the start of today, as LDate.startOfDay gives it, moved back nbrJours days
        // through LDate.calcDays.
        Date dtLimite = LDate.startOfDay(new Date());
        return LDate.calcDays(dtLimite, -nbrJours);
    }
    
    //--------------------------------------------------------------------------
    public static InputStream getImageData(Image image) throws IOException {
        ImageIcon imgIcon = new ImageIcon(image);
        // The ImageIcon gives the size, and the image is painted into a 4-byte ABGR buffer of that
        // size before it is encoded.
        BufferedImage buffImg = new BufferedImage(imgIcon.getIconWidth(), imgIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        imgIcon.paintIcon(null, buffImg.getGraphics(), 0, 0);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(buffImg, IMAGE_FORMAT, output);
        // The whole PNG is kept in memory, and the returned stream reads over those bytes.
        return new ByteArrayInputStream(output.toByteArray());
    }
        
    //--------------------------------------------------------------------------
    public static BufferedImage getBlobImage(Blob blob) throws Exception {         
        try (InputStream in = blob.getBinaryStream()) {
            // Turns off ImageIO's disk cache for the whole JVM before reading. ImageIO.read
            // returns null when no registered reader recognises the data.
            ImageIO.setUseCache(false);                
            return ImageIO.read(in);
        }      
    }
    
    //--------------------------------------------------------------------------
    // Retourne une expression régulière SQL qui recherche la présence du numéro
    // de téléphone quelleque soit les séparateurs (espace,.,-)
    public static String getPhoneRegExpSQL(String numero) {
        // [[:<:]] and [[:>:]] are the word-boundary markers of the SQL regex syntax, the
        // counterpart of \b in the Java version.
        return "[[:<:]]" + getPhoneRegExp(numero) + "[[:>:]]";
    }
    
    public static String getPhoneRegExpJava(String numero) {
        return "\\b" + getPhoneRegExp(numero) + "\\b";
    }
    
    private static String getPhoneRegExp(String numero) {
        StringJoiner join = new StringJoiner("[ .-]?");
        // Non-digits are removed first, then an optional space, dot or hyphen is allowed between
        // each pair of digits, so "01-23" gives 0[ .-]?1[ .-]?2[ .-]?3.
        for (char c : numero.replaceAll("\\D", "").toCharArray()) {
            join.add(String.valueOf(c));
        }
        return join.toString();
    }
}
