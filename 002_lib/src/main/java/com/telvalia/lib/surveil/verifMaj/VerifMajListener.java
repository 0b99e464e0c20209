/*
 * Callback notified when the watched file's modification time changes.
 */
package com.telvalia.lib.surveil.verifMaj;

public interface VerifMajListener {

	/**
	 * Receives true when the new time is later than the stored one.
	 */
	void majDetectee(boolean agrandir);
}
