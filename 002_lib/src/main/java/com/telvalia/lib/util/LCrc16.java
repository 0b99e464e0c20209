/*
 * Computes a 16-bit CRC through the Checksum interface or the static getCrc helpers, using a
 * 256-entry table built from a right-shifting (reflected) polynomial; the defaults are init 0xFFFF
 * and poly 0xA001.
 */
package com.telvalia.lib.util;

import java.util.zip.Checksum;

public class LCrc16 implements Checksum 
{
	private int init;
	private int[] table;
	private int crc;

	// Valeur par défaut.
	public LCrc16() 
	{
		this(0xFFFF, 0xA001);
	}

	public LCrc16( int init, int poly ) 
	{
		init(init, poly);
	}

	private void init(int init, int poly) 
	{
		this.init = init;

		table = new int[256];
		// Each entry is idx shifted right eight times, XORing in poly whenever a 1 bit is shifted
		// out, so update handles a whole byte per lookup.
		for (int idx = 0; idx < 256; idx ++) 
		{
			int c = idx;
			for (int bit = 0; bit < 8; bit ++)
				if ((c & 1) != 0) 
					c = poly ^ (c >> 1);
				else 
					c = c >> 1;

			table[idx] = c;
		}

		reset();
	}

	@Override
	public void reset() 
	{
		crc = init;
	}
	
	@Override
	public void update( int b ) 
	{
		byte[] buf = new byte[1];
		buf[0] = (byte)b;
		update(buf, 0, 1);
	}

	public void update( byte[] buf ) 
	{
		update(buf, 0, buf.length);
	}

	@Override
	public void update( byte[] buf, int off, int len ) 
	{
		len += off;
		// Since ^ binds looser than &, each step XORs the table entry for (low crc byte XOR data
		// byte) with the crc high byte moved down, and & 0xFF drops a negative byte's sign
		// extension.
		for (int i = off; i < len; i ++)
			crc = (table[(crc ^ buf[i]) & 0xFF] ^ (crc >> 8) & 0xFF);
	}

	/**
	 * Resets first, discarding earlier updates on this instance.
	 */
	public long getValue( final byte[] buf, int off, int len ) 
	{
		reset();
		update(buf, off, len);
		return getValue();
	}

	public long getValue( final byte[] buf ) 
	{
		return getValue(buf, 0, buf.length);
	}

	@Override
	public long getValue() 
	{
		return crc & 0xFFFFL;
	}

	// Version static.
	public static long getCrc( final byte[] buf ) 
	{ 
		return getCrc(0xFFFF, 0xA001, buf, 0, buf.length);
	}

	public static long getCrc( final byte[] buf, int off, int len ) 
	{ 
		return getCrc(0xFFFF, 0xA001, buf, off, len);
	}
	
	public static long getCrc( int init, int poly, final byte[] buf, int off, int len ) 
	{ 
		LCrc16 crc = new LCrc16(init, poly);
		crc.update(buf, off, len);
		return crc.getValue();
	}
}
