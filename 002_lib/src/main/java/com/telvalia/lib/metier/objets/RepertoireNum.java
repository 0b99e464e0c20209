package com.telvalia.lib.metier.objets;

public class RepertoireNum
		extends Numero {



	/**
	 * Constructeur, avec id.
	 * 
	 * @param id Identifiant.
	 */
	public RepertoireNum( final int id ) {
		super( id ) ;

	}
	
	/**
	 * Copy constructeur.
	 * 
	 * @param rn	A copier. Jamais null.
	 */
	public RepertoireNum( final Numero rn ) {
		super( rn ) ;
	}



	/**
	 * Accesseur au repertoire associé.
	 */
	public Repertoire getRepertoire() {
		// The cast fails if the parent was set to something other than a Repertoire.
		return (Repertoire) getParent() ;
	}

	public void setRepertoire( final Repertoire rep ) {
		setParent( rep ) ;
	}


	
	@Override
	public boolean isValid() {
		if( super.isValid() == false ) return false ;

		// Needs a non-empty value on top of the Numero checks.
		return getValeur().isEmpty() == false ;
	}
	
	@Override
	public String toString() {
		final Repertoire rep = (Repertoire) getParent() ;
		// Without a parent only "(null)" is shown, not the number itself.
		return rep == null ? "(null)" : rep.getNom() + " " + super.toString() ;
	}


}
