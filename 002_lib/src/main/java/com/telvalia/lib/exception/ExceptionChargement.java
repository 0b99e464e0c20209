package com.telvalia.lib.exception;

public class ExceptionChargement extends Exception {
	public ExceptionChargement() {
		super();
	}

	public ExceptionChargement(String message) {
		super(message);
	}

	/**
	 * Passing only the cause makes the message default to the cause's toString().
	 */
	public ExceptionChargement(Exception e) {
		// Utilisation de cette méthode pour pouvoir conserver la stacktrace sans pour autant renvoyer la même exception;
		super(e);
	}

	public ExceptionChargement(String string, Exception e) {
		super(string, e);
	}
}
