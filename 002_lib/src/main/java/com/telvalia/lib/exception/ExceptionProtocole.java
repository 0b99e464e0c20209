package com.telvalia.lib.exception;

import java.io.IOException;

/**
 * Les exceptions de type ExceptionProtocole deifinissent les erreurs survenants dans un protocole
 * en particulié commuication réseau, paramètre inconcistant, erreur geréré par une interface externe
 * et ainssi de suite
 * 
 *
 */
public class ExceptionProtocole extends IOException {
	public ExceptionProtocole() {
		super();
	}

	public ExceptionProtocole(String s) {
		super(s);
	}

	public ExceptionProtocole(String s, Exception cause) {
		super(s, cause);
	}
}
