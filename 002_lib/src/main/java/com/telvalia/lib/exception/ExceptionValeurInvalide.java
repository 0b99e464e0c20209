/*
 * Invalid-value error whose message is a fixed text chosen by a Type, optionally followed by a
 * caller detail; getMessage returns this built text.
 */
package com.telvalia.lib.exception;

public class ExceptionValeurInvalide extends Exception {
	public enum Type {
		NON_DEFINI,
		HORS_LIMITE,
		TROP_COURT,
		TROP_LONG,
		INTERDIT
	}
	private String message;

	public ExceptionValeurInvalide() {
		this(Type.NON_DEFINI);
	}

	public ExceptionValeurInvalide(String msg) {
		this(Type.NON_DEFINI, msg);
	}

	public ExceptionValeurInvalide(Type typExc) {
		super();
		switch(typExc) {
			case HORS_LIMITE:
				message = "Valeur en dehors des limites";
				break;
			case TROP_COURT:
				message = "Pas assez de caractères";
				break;
			case TROP_LONG:
				message = "Trop de caractères";
				break;
			case INTERDIT:
				message = "Valeur interdite";
				break;
			default:
				message = "Erreur : donnée invalide";
				break;
		}
	}

	/**
	 * Appends the detail after the type text: (TROP_LONG, "nom") gives "Trop de caractères - nom";
	 * the String constructor uses NON_DEFINI, so the generic text comes first.
	 */
	public ExceptionValeurInvalide(Type typExc, String msg) {
		this(typExc);
		message += " - " + msg;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
