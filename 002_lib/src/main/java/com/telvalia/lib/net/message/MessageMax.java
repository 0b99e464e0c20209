/*
 * Models one message sent over the network: a TypeMessage, a sorted map of keyed parameters and an
 * optional Donnees tree as payload. getCommande builds a COMMANDE message that carries the command
 * under CLE_COMMANDE.
 */
package com.telvalia.lib.net.message;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MessageMax implements Serializable {

	public final static String CLE_ID = "id";

	public final static String CLE_COMMANDE = "commande";

	public final static String CLE_EXCEPTION = "excep";

	private final Map<String, Object> parametres;

	private TypeMessage type;

	private Donnees data;

	public MessageMax() {

		parametres = new TreeMap<String, Object>();
	}

	public MessageMax(TypeMessage type) {

		this();

		this.type = type;
	}

	public static MessageMax getCommande(final String cmd) {

		final MessageMax r = new MessageMax(TypeMessage.COMMANDE);

		r.putParametre(CLE_COMMANDE, cmd);

		return r;
	}

	public void putParametre(final String cle, final Object o) {

		parametres.put(cle, o);
	}

	public Object getParametre(final String cle) {

		return parametres.get(cle);
	}

	/**
	 * Falls back to def both when cle is absent and when it was put with a null value. For
	 * example, putParametre("id", null) followed by getParametre("id", 0) returns 0.
	 */
	public Object getParametre(final String cle, final Object def) {

		Object valeur = parametres.get(cle);

		if (valeur == null)
			valeur = def;

		return valeur;
	}

	public TypeMessage getType() {

		return type;
	}

	public void setType(final TypeMessage type) {

		this.type = type;
	}

	public Donnees getData() {

		return data;
	}

	public void setData(final Donnees data) {

		this.data = data;
	}
}
