/*
 * Immutable driver record with an integer id, code, name and phone. equals compares all four
 * fields and accepts null strings, isEmpty looks at the id, name and phone but not the code, and
 * compare orders records by id.
 */
package com.telvalia.lib.metier.objets.alertGasoil;

import com.telvalia.lib.metier.objets.ObjetBaseId;

import java.util.Objects;

/**
 * Chauffeur
 */
public class AgChauffeur extends ObjetBaseId
{
    private final int chauffeurId;
    private final String code;
    private final String nom;
    private final String telephone;

    public AgChauffeur( int id, String c, String n, String tel)
    {
	chauffeurId = id;
	code = c;
	nom = n;
	telephone = tel;
    }

    public int getChauffeurId()
    {
	return chauffeurId;
    }
    public String getCode()
    {
	return code;
    }
    public String getNom()
    {
	return nom;
    }
    public String getTelephone()
    {
	return telephone;
    }

    @Override
    public boolean isValid()
    {
	return true;
    }

    /**
     * Requires non-null name and phone; an id of -1 with both strings empty counts as empty.
     */
    @Override
    public boolean isEmpty()
    {
	return chauffeurId==-1
		&& nom.isEmpty()
		&& telephone.isEmpty();
    }

    @Override
    public boolean equals( Object o)
    {
	if( !(o instanceof AgChauffeur))
	    return false;
	AgChauffeur c = (AgChauffeur) o;

	if( chauffeurId!=c.getChauffeurId())
	    return false;

	if( !Objects.equals( code, c.getCode()))
	    return false;

	if( !Objects.equals( nom, c.getNom()))
	    return false;

	return Objects.equals( telephone, c.getTelephone());
    }

    /**
     * Negative when this id is lower, zero when the ids are equal, positive otherwise.
     */
    public int compare( AgChauffeur c)
    {
	return chauffeurId - c.getChauffeurId();
    }
}
