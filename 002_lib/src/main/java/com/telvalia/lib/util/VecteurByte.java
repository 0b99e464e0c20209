/*
 * Growable byte buffer that can also be read as a CharSequence, as decoded text or as an
 * InputStream. tab is the storage and taille the count of valid bytes; only tab[0, taille) holds
 * content, and assurerPour grows tab before each append. Strings are converted with charset, UTF-8
 * unless set otherwise, both when added and when searched for, so both sides must use the same
 * charset to match. charAt returns the raw byte widened to char, not a decoded character.
 */
package com.telvalia.lib.util;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class VecteurByte implements CharSequence {

    private final static int DEF_TAILLE = 256;
    private final static int DEF_INCR = 256;

    protected byte[] tab;
    protected int taille = 0;

    private final int increment;
    private Charset charset;

    // --------------------------------------
    // Constructeur de la classe
    // --------------------------------------
    public VecteurByte(int tMin, int incr) {
        tab = new byte[LCompare.plancher(tMin, 1).intValue()];
        increment = LCompare.plancher(incr, 1).intValue();
        charset = StandardCharsets.UTF_8;
    }

    public VecteurByte() {
        this(DEF_TAILLE, DEF_INCR);
    }

    public VecteurByte(Charset set) {
        this(DEF_TAILLE, DEF_INCR);
        charset = set;
    }

    /**
     * Copies bs, so later changes to the caller's array do not reach this buffer.
     */
    public VecteurByte(byte[] bs, Charset set) {
        tab = bs.clone();
        taille = bs.length;
        increment = DEF_INCR;
        charset = set;
    }

    public void setCharset(Charset set) {
        charset = set;
    }

    /**
     * Drops the content and replaces tab with a new array of increment bytes.
     */
    public void raz() {
        tab = new byte[increment];
        taille = 0;
    }

    // -----------------------------
    // Ajout d'un octet
    // -----------------------------
    public boolean add(byte b) {
        assurerPour(1);
        tab[taille++] = b;
        return true;
    }

    // ------------------------------
    // Ajout de plusieurs octets
    // ------------------------------
    public boolean add(byte[] buf) {
        assurerPour(buf.length);
        System.arraycopy(buf, 0, tab, taille, buf.length);
        taille += buf.length;
        return true;
    }

    // ------------------------------
    // Ajout d'une chaine
    // ------------------------------
    public boolean add(String str) {
        return add(str.getBytes(charset));
    }

    // -------------------------
    // Retrait d'une plage
    // -------------------------
    public void remove(int idx, int len) {
        // Clamps len to the bytes left after idx, then shifts the tail left: with taille 10,
        // remove(6, 8) removes 4 bytes and leaves taille 6.
        if (idx + len > taille) {
            len = taille - idx;
        }
        if (len > 0) {
            taille -= len;
            System.arraycopy(tab, idx + len, tab, idx, taille - idx);
        }
    }

    public void set(int idx, byte b) {
        if (idx >= taille) {
            throw new IndexOutOfBoundsException("idx= "+idx+ " / taille= "+taille);
        }
        tab[idx] = b;
    }

    /**
     * Truncates the buffer at idx and appends buf, so bytes after idx + buf.length are lost: with
     * taille 10, setting 3 bytes at index 2 leaves taille 5.
     */
    public void set(int idx, byte[] buf) {
        if (idx >= taille) {
            throw new IndexOutOfBoundsException("i= "+idx+ " / taille= "+taille);
        }
        taille = idx;
        add(buf);
    }

    // --------------------------------
    // Redimensionnement si besoin
    // --------------------------------
    public void assurerPour(int size) {
        int a = taille + size;
        if (a >= tab.length) {
            final int b = tab.length + size + increment;
            tab = Arrays.copyOf(tab, Math.max(a, b));
        }
    }

    // -----------------------------------------
    // Informations de la classe
    // -----------------------------------------
    public byte get(int idx) {
        if (idx >= taille) {
            throw new IndexOutOfBoundsException();
        }
        return tab[idx];
    }

    /**
     * Returns a copy of bytes [idx, idx+len), bounds checked against taille rather than the
     * capacity.
     */
    public byte[] get(int idx, int len) {
        final int end = idx + len;
        if ((idx < 0) || (len < 0) || (end > taille)) {
            throw new IndexOutOfBoundsException();
        }
        return Arrays.copyOfRange(tab, idx, end);
    }

    public byte[] toArray() {
        return Arrays.copyOf(tab, taille);
    }

    public VecteurByte subSet(int idx, int len) {
        return new VecteurByte(Arrays.copyOfRange(tab, idx, idx + len), charset);
    }

    /**
     * Shrinking only moves taille; growing calls assurerPour(len), which reserves room for len
     * more bytes but leaves taille unchanged.
     */
    public void setTaille(int len) {
        if (len < taille) {
            taille = LCompare.plancher(len, 0).intValue();
        }
        else {
            assurerPour(len);
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Decodes only the valid bytes, using charset.
        return new String(tab, 0, taille, charset);
    }

    @Override
    public char charAt(int idx) {
        return (char)get(idx);
    }

    @Override
    public int length() {
        return taille;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Returns a new buffer holding a copy of bytes [start, end) with the same charset.
        if ((start < 0) || (start > end) || (end > taille)) {
            throw new IndexOutOfBoundsException();
        }
        return new VecteurByte(Arrays.copyOfRange(tab, start, end), charset);
    }

    // ------------------------------------------------
    // Recherche d'une chaine
    // ------------------------------------------------
    public int indexOf(String str) {
        return indexOf(str.getBytes(charset), 0);
    }

    public int indexOf(String str, int off) {
        return indexOf(str.getBytes(charset), off);
    }

    public int indexOf(byte[] buf) {
        return indexOf(buf, 0);
    }

    // ------------------------------------------------
    // Recherche d'un tableau d'octets
    // ------------------------------------------------
    public int indexOf(byte[] buf, int idx) {
        // An empty pattern returns 0 whatever idx is. Each position whose byte equals buf[0] is
        // compared forward; a partial match cut off by taille leaves ib short of buf.length and
        // the scan goes on. In "abcab", pattern "ab" from idx 1 returns 3.
        idx = LCompare.plancher(idx, 0).intValue();
        if (buf.length == 0) {
            return 0;
        }

        for (int i = idx; i < taille; i++)
            if (tab[i] == buf[0]) {
                int ib = 0;
                for (int it = i; (it < taille) && (ib < buf.length); it++, ib++) {
                    if (tab[it] != buf[ib]) {
                        break;
                    }
                }
                if (ib >= buf.length) {
                    return i;
                }
            }
        return -1;
    }

    // ------------------------------------------------
    // Recherche d'un octet
    // ------------------------------------------------
    public int indexOf(byte oct) {
        return indexOf(oct, 0);
    }

    public int indexOf(byte oct, int idx) {
        idx = LCompare.plancher(idx, 0).intValue();
        for (int i = idx; i < taille; i++) {
            if (tab[i] == oct) {
                return i;
            }
        }

        return -1;
    }

    // ------------------------------------------------
    // Egalite
    // ------------------------------------------------
    public boolean equals(VecteurByte comp) {
        // Compares length and valid bytes; it overloads rather than overrides Object.equals, so
        // equals(Object) and hash-based collections still use identity.
        if (taille != comp.taille) {
            return false;
        }
        for (int i = 0; i < taille; i++) {
            if (tab[i] != comp.tab[i]) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------
    // Obtenir un InputStream de parcours du tableau
    // ------------------------------------------------
    public InputStream getInputStream() {
        return new IS();
    }

    /**
     * Reads this buffer's live tab and taille, so bytes added after getInputStream are still
     * returned; each stream keeps its own position in idx.
     */
    private class IS extends InputStream {

        int idx = 0;

        // ------------------------
        // Liser le nombre d'octets restants
        // ------------------------
        @Override
        public int available() {
            return taille - idx;
        }

        // ---------------------------------------
        // Lire un octet
        // ---------------------------------------
        @Override
        public int read() {
            if (idx >= taille) {
                return -1;
            }
            // Masks to 0..255 as InputStream.read requires, keeping -1 free for end of stream.
            return tab[idx++] & 0xFF;
        }

    }

}
