/*
 * Signals that an address could not be found, optionally carrying the causing throwable.
 */
package com.telvalia.lib.exception;

public class ExceptionAdresseIntrouvable extends Exception {
	public ExceptionAdresseIntrouvable(Throwable e) {
		super(e);
	}

	public ExceptionAdresseIntrouvable() {
		super();
	}
}
