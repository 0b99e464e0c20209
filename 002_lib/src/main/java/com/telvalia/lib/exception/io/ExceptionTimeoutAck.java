package com.telvalia.lib.exception.io;

/**
 * Déclenché si le paramètre de réponse attendu n'aparait pas
 *
 */
public class ExceptionTimeoutAck extends Exception {
	public ExceptionTimeoutAck() {
		super();
	}

	public ExceptionTimeoutAck(String str) {
		super(str);
	}

	/**
	 * Keeps the cause, whose toString() becomes the message.
	 */
	public ExceptionTimeoutAck(Exception e) {
		super(e);
	}
}
