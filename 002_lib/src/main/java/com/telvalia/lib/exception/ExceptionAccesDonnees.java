/*
 * Wraps another exception and reports a stack trace made of its own frames followed by the wrapped
 * exception's frames; the wrapped exception must be non-null, since getStackTrace reads its trace.
 */
package com.telvalia.lib.exception;

import java.util.Arrays;

public class ExceptionAccesDonnees extends Exception {
	private final Exception sousJacent;

	public ExceptionAccesDonnees(Exception exc) {
		this.sousJacent = exc;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		StackTraceElement[] under = sousJacent.getStackTrace();
		StackTraceElement[] courant = super.getStackTrace();
		// With 3 own frames and 4 wrapped ones the array holds 7: own frames at 0–2, wrapped
		// frames at 3–6.
		StackTraceElement[] stack = Arrays.copyOf(courant, courant.length + under.length);
		System.arraycopy(under, 0, stack, courant.length, under.length);
		return stack;
	}
}
