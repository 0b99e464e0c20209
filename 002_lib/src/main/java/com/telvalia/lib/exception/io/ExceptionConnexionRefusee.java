/*
 * Connection error for a refused connection, built only without message or cause.
 */
package com.telvalia.lib.exception.io;

public class ExceptionConnexionRefusee extends ExceptionConnexion {
}
