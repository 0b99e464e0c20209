/*
 * Security error that always carries a message, since its one constructor requires it.
 */
package com.telvalia.lib.exception;

public class ExceptionSecurite extends Exception {
	public ExceptionSecurite(String message) {
		super(message);
	}
}
