/*
 * Send state of the current frame: idle, send requested, or sent and awaiting a reply.
 */
package com.telvalia.elixir.protos;

public enum Envoi {
	ATTENTE,
	INFO,
	ENVOYE
}
