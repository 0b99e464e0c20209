package com.telvalia.lib.metier.objets;

import java.util.ArrayList;
import java.util.List;

public class Repertoire extends ObjetBaseId {

	private String nom;						// nom du repertoire 
	private String societe;					// societe associé
	private List< Numero > nums;			// numeros associés
	
	
	
	/**
	 * Constructeur par défaut / vide.
	 */
	public Repertoire() {
		init();
	}
	
	/**
	 * Constructeur par id.
	 */
	public Repertoire( final int id ) {
		super( id );
		init();
	}
	
	/**
	 * Initialization.
	 */
	private void init() {
		nom = "" ;
		societe = "" ;
		nums = new ArrayList<>();
	}
	
	
	
	/**
	 * Contenu valide ssi nom ou société renseigné.
	 */
	@Override
	public boolean isValid() {
		// Valid with only a name or only a société; numbers are not checked here.
		return nom.isEmpty() == false ||
				societe.isEmpty() == false ;
	}
	
	/**
	 * Vide si nom, société et numéros sont vides.
	 */
	@Override
	public boolean isEmpty() {
		return nom.isEmpty() &&
				societe.isEmpty() &&
				nums.isEmpty() ;
	}
	
	/**
	 * Test d'égalité. Suffit de tester le nom et la société,
	 * pas les ids/numéros. Null n'est pas égal ;-)
	 */
	@Override
	public boolean equals( final Object o ) {
		if( o == this ) return true ;					// identité
		if( ! (o instanceof Repertoire) ) return false ;	// correct type ?
		
		final Repertoire r = (Repertoire) o ;
		// setNom and setSociete accept null, which makes this comparison throw.
		return nom.equals( r.getNom() ) &&
				societe.equals( r.getSociete() ) ;
	}
	
	
	
	/**
	 * Nom du repertoire.
	 */
	public String getNom() {
		return nom ;
	}
	
	public void setNom( final String n ) {
		nom = n ;
	}
	
	/**
	 * Societe associee.
	 */
	public String getSociete() {
		return societe ;
	}
	
	public void setSociete( final String so ) {
		societe = so ;
	}
	
	/**
	 * Liste des numéros associés.
	 */
	public List< Numero > getNums() {
		return nums ;
	}
	
	public void setNums( final List< Numero > n ) {
		nums = n ;
	}
}
