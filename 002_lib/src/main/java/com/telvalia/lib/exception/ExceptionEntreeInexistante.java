/*
 * Loading error for a missing database entry; the parent is built without a message, and
 * getMessage returns the text stored here, chosen from a type code or given directly.
 */
package com.telvalia.lib.exception;

public class ExceptionEntreeInexistante extends ExceptionChargement {
	public static final int DEFAULT = 0;
	public static final int ID_INVALIDE = 1;
	public static final int ID_INEXISTANT = 2;
	private final String message;
	
	public ExceptionEntreeInexistante() {
		this(DEFAULT);
	}

	public ExceptionEntreeInexistante(String msg) {
		super();
		message = msg;
	}

	/**
	 * Codes other than ID_INVALIDE and ID_INEXISTANT fall to the default text, so DEFAULT (0) and
	 * 7 both give the generic message.
	 */
	public ExceptionEntreeInexistante(int type) {
		super();
		switch(type) {
			case ID_INVALIDE:
				message = "ID négatif";
				break;
			case ID_INEXISTANT:
				message = "Il n'existe aucune entrée portant cet ID";
				break;
			default:
				message = "Cette entrée n'existe pas dans la base de donnée";
		}
	}

	@Override
	public String getMessage() {
		return message;
	}
}
