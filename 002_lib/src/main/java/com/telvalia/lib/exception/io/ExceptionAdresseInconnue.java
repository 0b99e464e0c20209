/*
 * Connection error for an unknown address, created only without message or cause.
 */
package com.telvalia.lib.exception.io;

public class ExceptionAdresseInconnue extends ExceptionConnexion {
}
