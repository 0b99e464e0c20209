/*
 * Holds a named tree of data. Each node keeps fields in a sorted map, and once a first child is
 * added it also keeps named child nodes in a second sorted map. A node can be serialized only if
 * every field value and every child can be serialized too.
 */
package com.telvalia.lib.net.message;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Donnees implements Serializable {

	private final String nom;

	private final Map<String, Object> mapChamps;

	private Map<String, Donnees> mapDonnees;

	public Donnees(final String nom) {

		mapChamps = new TreeMap<String, Object>();
		this.nom = nom;
	}

	public String getNom() {

		return nom;
	}

	/**
	 * A null value is skipped, so any earlier value for that key stays in place.
	 */
	public void setChamp(final String key, final Object value) {

		if (value != null)
			mapChamps.put(key, value);
	}

	public Object getChamp(final String champ) {

		return mapChamps.get(champ);
	}

	public Set<String> getChamps() {

		return mapChamps.keySet();
	}

	public void setFils(final String nom, final Donnees fils) {

		createMap();

		mapDonnees.put(nom, fils);
	}

	public Donnees getFils(final String nom) {

		return hasFils() ? this.mapDonnees.get(nom) : null;
	}

	/**
	 * Returns an empty set rather than null when the node has no children.
	 */
	public Set<String> getFils() {

		final Set<String> r;

		if (hasFils())
			r = mapDonnees.keySet();
		else
			r = new TreeSet<String>();

		return r;
	}

	public boolean hasFils() {

		return mapDonnees != null && !mapDonnees.isEmpty();
	}

	private void createMap() {

		if (mapDonnees == null)
			mapDonnees = new TreeMap<String, Donnees>();
	}
}
