/*
 * Lists the three kinds a MessageMax can carry as its type.
 */
package com.telvalia.lib.net.message;

public enum TypeMessage {

	ACQUITTEMENT, COMMANDE, ERREUR;

	private TypeMessage() {

	}
}
