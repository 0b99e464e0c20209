/*
 * Result of decoding a reply, which ProtoElx logs after "Réponse : ". toString returns the French
 * label, not the constant name.
 */
package com.telvalia.elixir.protos;

public enum Ttr {
	NONE		("---"),
	ACK			("Acquit. OK"), 
	NAK			("NON Acquit."), 
	WAIT		("Attente trame"), 
	TIMOUT		("Aucune réponse"), 
	BAD_FORMAT	("Format trame invalide"), 
	BAD_LENGTH	("Longueur trame invalide"), 
	BAD_CRC		("Vérif. invalide"), 
	BAD_SEQ		("Mauvais N° séqu."),
	INV_FIELD	("Champ invalide"),
	UNKNOWN		("Type inconnu"),
	ENQ			("Enquery"),
	BAD_ID		("ID invalide"),
	NO_ACCESS	("Accès invalide"),
	NO_ENQ		("Manque ENQ")
	
	;
	
	private final String lib;
	private Ttr(String lib) {
		this.lib = lib;
	}
	
	@Override
	public String toString() {
		return lib;
	}
}
