/*
 * IOException for connection failures that can wrap an I/O or security exception as its cause.
 */
package com.telvalia.lib.exception.io;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class ExceptionConnexion extends IOException {

	public ExceptionConnexion() {
		super();
	}

	public ExceptionConnexion(IOException e) {
		super(e);
	}

	public ExceptionConnexion(GeneralSecurityException e) {
		super(e);
	}
}
