package com.telvalia.lib.exception;

/**
 * Les exceptions de type {@link ExceptionMediaOccupe} deifinissent les matériels qui sont indisponible
 *
 */
public class ExceptionMediaOccupe extends Exception {

	/**
	 * Means the hardware is busy or unavailable.
	 */
	public ExceptionMediaOccupe() {
		super();
	}

	public ExceptionMediaOccupe(Throwable t) {
		super(t);
	}
}
