/*
 * Signals a failed save, with an optional message or causing exception passed to Exception.
 */
package com.telvalia.lib.exception;

public class ExceptionErreurEnregistrement extends Exception {
	public ExceptionErreurEnregistrement() {
		super();
	}

	public ExceptionErreurEnregistrement(String msg) {
		super(msg);
	}

	public ExceptionErreurEnregistrement(Exception e) {
		super(e);
	}
}
