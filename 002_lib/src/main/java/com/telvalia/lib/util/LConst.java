/*
 * Named numeric constants: binary size multipliers (powers of 1024), decimal multipliers (powers
 * of 1000), and the 32 ASCII control codes 0 to 31 as bytes under their standard mnemonics.
 */
package com.telvalia.lib.util;

public class LConst
{
    // Multiplureur Octets
    public static final long KILO   = 1024;
    /**
     * Each step multiplies by 1024 in long arithmetic because KILO is a long, so MEGA is 1048576
     * and TERA reaches 1099511627776, beyond the int range.
     */
    public static final long MEGA   = 1024 * KILO; 
    public static final long GIGA   = 1024 * MEGA; 
    public static final long TERA   = 1024 * GIGA; 
    
    // Multiplureur
    public static final long MILLE   = 1000;
    public static final long MILLION = 1000 * MILLE; 
    
    /**
     * Typed as byte so they compare directly with byte array elements without a cast.
     */
    public static final byte asciiNUL = 0;
    public static final byte asciiSOH = 1;
    public static final byte asciiSTX = 2;
    public static final byte asciiETX = 3;
    public static final byte asciiEOT = 4;
    public static final byte asciiENQ = 5;
    public static final byte asciiACK = 6;
    public static final byte asciiBEL = 7;
    public static final byte asciiBS  = 8;
    public static final byte asciiHT  = 9;
    public static final byte asciiLF  = 10;
    public static final byte asciiVT  = 11;
    public static final byte asciiFF  = 12;
    public static final byte asciiCR  = 13;
    public static final byte asciiSO  = 14;
    public static final byte asciiSI  = 15;
    public static final byte asciiDLE = 16;
    public static final byte asciiDC1 = 17;
    public static final byte asciiDC2 = 18;
    public static final byte asciiDC3 = 19;
    public static final byte asciiDC4 = 20;
    public static final byte asciiNAK = 21;
    public static final byte asciiSYN = 22;
    public static final byte asciiETB = 23;
    public static final byte asciiCAN = 24;
    public static final byte asciiEM  = 25;
    public static final byte asciiSUB = 26;
    public static final byte asciiESC = 27;
    public static final byte asciiFS  = 28;
    public static final byte asciiGS  = 29;
    public static final byte asciiRS  = 30;
    public static final byte asciiUS  = 31;
}
