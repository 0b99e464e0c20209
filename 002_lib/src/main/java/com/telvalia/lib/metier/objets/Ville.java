package com.telvalia.lib.metier.objets;

import java.util.Objects;

public class Ville extends ObjetBaseId {

	private String codePostal;
	private String ville; 
		 
	public Ville(String codePostal, String ville){
		this.codePostal = codePostal;
		this.ville = ville;
	}
	
	public Ville(int id, String codePostal, String ville){
		this.setId(id);
		this.codePostal = codePostal;
		this.ville = ville;
	}

	/**
	 * @return the codePostal
	 */
	public String getCodePostal() {
		return codePostal;
	}
 
	/**
	 * @param codePostal the codePostal to set
	 */
	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}
 
	/**
	 * @return the ville
	 */
	public String getVille() {
		return ville;
	}
 
	/**
	 * @param ville the ville to set
	 */
	public void setVille(String ville) {
		this.ville = ville;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when both postal code and city are empty; both must be non-null.
		return codePostal.isEmpty() && ville.isEmpty();
	}
	
	@Override
	public boolean equals (Object o) {
		if (!(o instanceof Ville) ) {
			return false;
		}
		Ville v = (Ville)o;
		// Equality uses postal code and city only, ignoring the id; hashCode uses the same
		// fields.
		return this.codePostal.equals(v.getCodePostal()) && this.ville.equals(v.getVille());
	}

	@Override
	public int hashCode() {
		return Objects.hash(codePostal, ville);
	}
}
