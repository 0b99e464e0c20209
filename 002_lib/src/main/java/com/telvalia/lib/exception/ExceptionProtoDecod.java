/*
 * Protocol decoding error that can keep a byte array; getTrame returns it, or null for the
 * constructors that take none, including the cause one.
 */
package com.telvalia.lib.exception;

public class ExceptionProtoDecod extends ExceptionProtocole {
	private byte[] trame;
	
	public ExceptionProtoDecod(String string) {
		super(string);
		trame = null;
	}

	public ExceptionProtoDecod(String string, byte[] trm) {
		super(string);
		trame = trm;
	}

	public ExceptionProtoDecod(String string, Exception cause) {
		super(string, cause);
	}
	
	public byte[] getTrame() {
		return trame;
	}
}
