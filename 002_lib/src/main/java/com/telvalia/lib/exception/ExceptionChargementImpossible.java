/*
 * Loading failure subtype whose constructors pass message and cause unchanged to
 * ExceptionChargement, so callers may catch it alone or as any loading error.
 */
package com.telvalia.lib.exception;

public class ExceptionChargementImpossible extends ExceptionChargement {
	public ExceptionChargementImpossible() {
		super();
	}

	public ExceptionChargementImpossible(String message) {
		super(message);
	}


	public ExceptionChargementImpossible(Exception err) {
		super(err);
	}

	public ExceptionChargementImpossible(String message, Exception err) {
		super(message, err);
	}
}
