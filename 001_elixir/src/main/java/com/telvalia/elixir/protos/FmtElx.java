/*
 * Gives each message format a fixed list of code strings through getCodes. ProtoElx.getFormat
 * returns C_ID unless a subclass overrides it.
 */
package com.telvalia.elixir.protos;

public enum FmtElx {
	C_ID,
	SIA,
	SURTEC,
	BDON,
	TWIG,
	SMB
	;
	
	/**
	 * A new array is built on each call. BDON and SMB share one list, and no current constant
	 * reaches the default branch.
	 */
	public String[] getCodes() {
		switch(this) {
		case C_ID: return new String[]{ "169999999", "169999998", "169999997", "169999996", "169999995", "169999994", "169999993", "169999992", "169999991", "169998987" };
		case SIA: return new String[]{ "ZZ999999", "ZZ999998", "ZZ999997", "ZZ999996", "ZZ999995", "ZZ999994", "ZZ999993", "ZZ999992", "ZZ999991", "ZZ989876" };
		case SURTEC: return new String[]{ "39999", "39998", "39912" };
		case BDON: case SMB: return new String[]{ "999", "987" };
		case TWIG: return new String[]{ "009", "012" };
		default: return new String[]{};
		}
	}
}
