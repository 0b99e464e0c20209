package com.telvalia.lib.exception;

/**
 * Les exceptions de type {@link ExceptionMediaImpossible} deifinissent les matériels qui ne sont pas
 * atteignable ou qui ne sont pas utilisables, notemment pour un problème de paramètres
 * cette exception ne signifie pas l'indisponibilité du matériel, uniquement son inacessibilité via le paramètres donné
 *
 */
public class ExceptionMediaImpossible extends Exception {

	/**
	 * Means the hardware cannot be reached with the given parameters, not that it is busy.
	 */
	public ExceptionMediaImpossible() {
		super();
	}

	public ExceptionMediaImpossible(Throwable t) {
		super(t);
	}
}
