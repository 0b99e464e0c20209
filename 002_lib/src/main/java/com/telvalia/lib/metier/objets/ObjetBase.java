/*
 * Common contract for stored objects: validity, emptiness and equality checks, plus the 'o'/'n'
 * characters used for stored booleans.
 */
package com.telvalia.lib.metier.objets;

public interface ObjetBase {

	public final char VRAI = 'o';  // boolean (o/n)
	public final char OUI = 'o';
	public final char FAUX = 'n';
	public final char NON = 'n';

	public boolean isValid();

	public boolean isEmpty();

	@Override
	public boolean equals(Object o);

}
