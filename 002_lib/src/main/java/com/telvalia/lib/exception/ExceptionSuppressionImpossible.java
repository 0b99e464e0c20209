/*
 * Deletion failure handled as a subtype of ExceptionChargement, passing message or cause unchanged
 * to it.
 */
package com.telvalia.lib.exception;

public class ExceptionSuppressionImpossible extends ExceptionChargement {
	public ExceptionSuppressionImpossible() {
		super();
	}

	public ExceptionSuppressionImpossible(String msg) {
		super(msg);
	}

	public ExceptionSuppressionImpossible(Exception e) {
		super(e);
	}
}
