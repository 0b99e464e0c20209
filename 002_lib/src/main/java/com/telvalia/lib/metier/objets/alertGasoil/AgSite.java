/*
 * Immutable site record pairing an integer id with a name; equality needs both to match, and
 * isEmpty means an id of -1 with an empty name.
 */
package com.telvalia.lib.metier.objets.alertGasoil;

import com.telvalia.lib.metier.objets.ObjetBaseId;

/**
 * Site d'AlertGasoil
 */
public class AgSite extends ObjetBaseId
{
    private final int siteId;
    private final String nom;

    public AgSite( int id, String d)
    {
	siteId = id;
	nom = d;
    }

    public int getSiteId()
    {
	return siteId;
    }

    public String getNom()
    {
	return nom;
    }

    @Override
    public boolean isValid()
    {
	return true;
    }

    @Override
    public boolean isEmpty()
    {
	return siteId==-1
		&& nom.isEmpty();
    }

    /**
     * nom must be non-null for this and for isEmpty.
     */
    @Override
    public boolean equals( Object s)
    {
	if( !(s instanceof AgSite))
	    return false;

	return siteId == ((AgSite) s).getSiteId()
		&& nom.equals( ((AgSite) s).getNom());
    }
}
