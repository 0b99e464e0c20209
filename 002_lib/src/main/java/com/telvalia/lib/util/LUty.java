/*
 * Static helpers for a Swing and network application: unsigned widening and little-endian packing
 * of integers, lenient and strict text-to-number parsing, human-readable byte sizes, alpha
 * blending of colours for error highlighting, label and component toggles, table scrolling, ASCII
 * character tests and IP subnet matching. The network part is layered: findLocalInterface walks
 * the interface list that getNetworkInterfaces loads once into a static list guarded by a lock on
 * that list, and tests each address with isSameIpNet. The parse methods differ in their failure
 * value: convBase returns 0, the convExact ones return -1.
 */
package com.telvalia.lib.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class LUty {

    /**
     * Unit labels indexed by the number of divisions by 1024 done in getSizeLibelle.
     */
    private static final String[] LIB_UNITES = { "oct", "Ko", "Mo", "Go", "To", "Po" };
    /**
     * Filled once by getNetworkInterfaces; listNet_init is only read and set while holding this
     * list's lock.
     */
    private static final List<NetworkInterface> listNetInterfaces = new ArrayList<>();
    private static boolean listNet_init = false;

    /**
     * Masks to the 0..255 range, e.g. byte -1 becomes 255; the other overloads do the same for 16
     * and 32 bits.
     */
    public static short unsigned(byte b) {
        return (short)(b & 0xFF);
    }

    public static int unsigned(short b) {
        return (int)(b & 0xFFFF);
    }

    public static long unsigned(int b) {
        return b & 0x00000000FFFFFFFFL;
    }

    /**
     * Writes the low nbr bytes of value least significant first: value 0x1234 with nbr 2 stores
     * 0x34 at offset and 0x12 at offset+1. The caller must provide room for nbr bytes.
     */
    public static void toByteArray(byte[] tab, int offset, long value, int nbr) {
        while (nbr-- > 0) {
            tab[offset++] = (byte)(value & 0xFF);
            value >>= 8;
        }
    }

    public static long convDecimal(String str) {
        return convDecimal(str, -1);
    }

    public static long convDecimal(String str, int len) {
        return convBase(str, len, 10);
    }

    /**
     * Lenient parse: null or unparsable text gives 0, so 0 cannot tell failure from a real zero.
     * The text is trimmed before len keeps its first len characters, so " 12ab" with len 2 parses
     * "12" as 12; a negative len keeps the whole text.
     */
    public static long convBase(String str, int len, int radix) {
        if (str == null) {
            return 0;
        }
        str = str.trim();

        if ((len >= 0) && (str.length() >= len)) {
            str = str.substring(0, len);
        }
        try {
            return Long.parseLong(str, radix);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long convExactNumber(String str) {
        return convExactNumber(str, -1);
    }

    /**
     * Strict parse returning -1 on failure: unlike convBase the text is not trimmed, and every
     * byte must be a digit, so signs and spaces are refused. An empty string passes the digit loop
     * but fails parseLong, as do values beyond Long.MAX_VALUE; both give -1.
     */
    public static long convExactNumber(String str, int len) {
        if (str == null) {
            return -1;
        }
        if ((len >= 0) && (str.length() > len)) {
            str = str.substring(0, len);
        }
        for (byte c : str.getBytes())
            if (!Character.isDigit(c)) {
                return -1;
            }
        try {
            return Long.parseLong(str);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Strict parse in any radix, -1 on failure. The sign test is needed because Long.parseLong
     * accepts a leading '+' or '-'; with it, text such as "-1" yields -1 only as the error value.
     */
    public static long convExactBase(String str, int len, int radix) {
        if (str == null) {
            return -1;
        }
        if ((len >= 0) && (str.length() > len)) {
            str = str.substring(0, len);
        }
        if (!str.isEmpty()) {
            char c = str.charAt(0);
            if ((c == '+') || (c == '-')) {
                return -1;
            }
        }
        try {
            return Long.parseLong(str, radix);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Divides by 1024 until the value is under 1024, then picks decimals so about three
     * significant digits show: 1536 gives 1.5 after one division, hence "1.50 Ko"; 500 stays in
     * octets and prints "500 oct". Locale.US keeps a point as decimal separator.
     */
    public static String getSizeLibelle(long size) {
        String fmt;
        if (size < 0) {
            return "???";
        }

        double value = size;
        int unite;
        for (unite = 0; unite <= 5; unite++) {
            if (value < 1024.) {
                break;
            }
            value /= 1024.;
        }

        if ((value >= 100.) || (unite == 0)) {
            fmt = "%.0f"; // 222 Ko ou 222 oct
        }
        else if (value >= 10.) {
            fmt = "%.1f"; // 22.2 Ko
        }
        else {
            fmt = "%.2f"; // 2.22 Ko
        }

        return String.format(Locale.US, fmt+" %s", value, LIB_UNITES[unite]);
    }

    /**
     * Blends mix over base using mix's alpha only: each RGB channel is base*(1-a) + mix*a, and the
     * result is opaque since base's own alpha is dropped. White under red with alpha 60 (a =
     * 60/255, about 0.235) gives green and blue of about 195, so (255, 195, 195). A null on either
     * side returns the other colour.
     */
    public static Color colorMix(Color base, Color mix) {
        if (base == null) {
            return mix;
        }
        if (mix == null) {
            return base;
        }

        float[] rgbCol = base.getRGBColorComponents(null);
        float[] rgbMix = mix.getRGBComponents(null);

        float alpha = rgbMix[3];
        for (int i = 0; i < 3; i++)
            rgbCol[i] = (float)(rgbCol[i] * (1. - alpha) + rgbMix[i] * alpha);

        return new Color(rgbCol[0], rgbCol[1], rgbCol[2]);
    }

    /**
     * def is a UIManager defaults key; when it holds no colour, colorMix returns mix alone.
     */
    public static Color colorMix(String def, Color mix) {
        Color base = UIManager.getDefaults().getColor(def);
        return colorMix(base, mix);
    }

    public static void backgroundMix(JComponent cmp, Color color) {
        Color back = colorMix(cmp.getBackground(), color);
        cmp.setBackground(back);
    }

    public static void foregroundMix(JComponent cmp, Color color) {
        Color fore = colorMix(cmp.getForeground(), color);
        cmp.setForeground(fore);
    }

    public static Color errorColor(Color color) {
        return colorMix(color, new Color(255, 0, 0, 60));
    }

    /**
     * ok leaves the colour untouched; otherwise it uses a stronger red (alpha 96) than the
     * one-argument overload (alpha 60).
     */
    public static Color errorColor(Color color, boolean ok) {
        return ok ? color : colorMix(color, new Color(255, 0, 0, 96));
    }

    /**
     * Starts from the look-and-feel default field background, not the field's current one, so
     * repeated calls do not pile up red.
     */
    public static void textErrorColor(JTextField txt, boolean ok) {
        Color colBon = UIManager.getDefaults().getColor("TextField.background");
        txt.setBackground(LUty.errorColor(colBon, ok));
    }

    /**
     * Also applies to the component registered through setLabelFor, so a label and its field show
     * or hide together; setLabelForEnabled does the same for the enabled state.
     */
    public static void setLabelForVisible(JLabel label, boolean visible) {
        label.setVisible(visible);
        if (label.getLabelFor() != null) {
            label.getLabelFor().setVisible(visible);
        }
    }

    public static void setLabelForEnabled(JLabel label, boolean en) {
        label.setEnabled(en);
        if (label.getLabelFor() != null) {
            label.getLabelFor().setEnabled(en);
        }
    }

    public static void dummy() {
    }

    /**
     * An interruption just ends the wait early; the InterruptedException is dropped.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Selects row and scrolls its enclosing viewport; nothing happens when the table is not
     * directly inside a JViewport or when LCompare.isCreneau rejects row against 0..rowCount-1.
     */
    public static void scrollToPosition(JTable table, int row, int pos) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        if (!LCompare.isCreneau(0, row, table.getRowCount() - 1)) {
            return;
        }

        table.setRowSelectionInterval(row, row);
        JViewport viewport = (JViewport)table.getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(row, 0, true);
        Rectangle viewRect = viewport.getViewRect();

        // Converts the cell rectangle to viewport coordinates, the space the viewport's
        // scrollRectToVisible works in.
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);
        int height = viewRect.height - rect.height;
        // pos is read as a percentage, and 100-pos, passed through LCompare.bornes with 0 and 100,
        // sets how far the rectangle is pushed down within the free height. With a 400 pixel view,
        // 20 pixel rows and pos 25, height is 380, pos becomes 75 and the rectangle moves
        // 380*75/100 = 285 pixels.
        pos = LCompare.bornes(0, 100 - pos, 100).intValue();
        int posY = height * pos / 100;
        rect.translate(0, posY);
        viewport.scrollRectToVisible(rect);
    }

    // -------------------------
    // Recherche un objet Window parmi les parents d'un composant
    // (renvoie JOptionPane.getRootFrame() si pas trouve)
    // -------------------------
    public static Window findWindow(Component c) {
        if (c == null) {
            return JOptionPane.getRootFrame();
        }
        else if (c instanceof Window) {
            return (Window)c;
        }
        else {
            return findWindow(c.getParent());
        }
    }

    public static boolean isLetterOrDigit(char ch) {
        return isDigit(ch) || isLetter(ch);
    }

    /**
     * ASCII-only tests, unlike Character.isDigit and isLetter, which also accept other Unicode
     * digits and letters.
     */
    public static boolean isDigit(char ch) {
        return ((ch >= '0') && (ch <= '9'));
    }

    public static boolean isLetter(char ch) {
        return ((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'));
    }

    /**
     * Encodes as ISO-8859-1, where chars U+0000 to U+00FF map to one byte of the same value, and
     * keeps that first byte.
     */
    public static byte toByte(char ch) {
        return String.valueOf(ch).getBytes(StandardCharsets.ISO_8859_1)[0];
    }

    /**
     * Compares the first nbrMask bits of both addresses, one byte per pass. Mixed IPv4/IPv6 pairs
     * are refused first, since their byte arrays differ in length. For a partial byte the mask
     * keeps its top nbb bits: nbb 4 gives 0x0F << 4 = 0xF0. A prefix of 0 or less matches any pair
     * of the same family.
     */
    public static boolean isSameIpNet(InetAddress ip1, InetAddress ip2, int nbrMask) {
        if ((ip1 instanceof Inet6Address) ^ (ip2 instanceof Inet6Address)) {
            return false;
        }

        byte[] a1 = ip1.getAddress();
        byte[] a2 = ip2.getAddress();
        for (int i = 0; i < a1.length; i++) {
            if (nbrMask <= 0) {
                break;
            }

            final int nbb = LCompare.plafond(nbrMask, 8).intValue();
            byte msk = (byte)(((1 << nbb) - 1) << (8 - nbb) & 0xFF);

            if ((a1[i] & msk) != (a2[i] & msk)) {
                return false;
            }

            // nbrMask reaches 0 or below once every prefix bit is checked, which ends the loop on
            // the next pass.
            nbrMask -= 8;
        }

        return true;
    }

    /**
     * Returns the interface address whose subnet, given by its prefix length, contains addrDist,
     * or null when none does. The first match is kept; it is returned at once when it is IPv4,
     * otherwise the loop finishes and returns it. Because isSameIpNet refuses mixed families, a
     * match always shares addrDist's family.
     */
    public static InterfaceAddress findLocalInterface(InetAddress addrDist) {
        InterfaceAddress localAdr = null;
        final List<NetworkInterface> liste = getNetworkInterfaces();
        for (final NetworkInterface intf : liste) {
            for (final InterfaceAddress ia : intf.getInterfaceAddresses()) {
                if (isSameIpNet(addrDist, ia.getAddress(), ia.getNetworkPrefixLength())) {
                    if (localAdr == null) {
                        localAdr = ia;
                    }

                    // On prend la premiere adresse IPv4 que l'on trouve (sinon on prend la premiere adresse trouvee de n'importe quel type)
                    if (localAdr.getAddress() instanceof Inet4Address) {
                        return localAdr;
                    }
                }
            }
        }

        return localAdr;
    }

    /**
     * Lists the host's interfaces once; later calls return the same list object. A SocketException
     * leaves the list as filled so far but still marks it loaded, so the lookup is not retried.
     */
    public static List<NetworkInterface> getNetworkInterfaces() {
        synchronized (listNetInterfaces) {
            if (listNet_init) {
                return listNetInterfaces;
            }

            try {
                final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements())
                    listNetInterfaces.add(en.nextElement());
            }
            catch (SocketException e) {
            }
            listNet_init = true;
        }
        return listNetInterfaces;
    }

    /**
     * Searches subarray inside array[offset, offset+length) and returns the absolute index of the
     * first match, or -1. On a mismatch after nbr matched bytes, i steps back so the scan restarts
     * one byte after the partial match began: in "aab" the pattern "ab" fails at index 1, restarts
     * there and returns 1.
     */
    public static int findSubArray(byte[] array, int offset, int length, byte[] subarray) {
        int idxEnd = offset + length;
        int nbr = 0;
        for (int i = offset; i < idxEnd; i++) {
            if (array[i] != subarray[nbr]) {
                // reprendre la recherche juste apres le debut de la correspondance partielle
                i -= nbr;
                nbr = 0;
            }
            else {
                if (++nbr >= subarray.length) {
                    return i - (nbr - 1);
                }
            }
        }
        return -1;
    }
}
