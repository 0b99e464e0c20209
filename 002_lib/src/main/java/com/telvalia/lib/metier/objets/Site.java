package com.telvalia.lib.metier.objets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Objet site.
 *
 */
public class Site extends Organisme {
	
	/** colonnes spéciales : */
	
	public static final String SYSTEME = "SYSTEME";
	public static final String FRONTAUX = "FRONTAUX";

	public static final String MODELES = "MODELES";
	public static final String INCONNUS = "INCONNUS";


	
	// nbr max de sites inconnus pour le parc
	public static final int NBR_MAX_INCONNUS = 10;
	
	
	/* dimensions ------------------------------------------------------- */
	
	private String numero;
	private Parc parc;
	private TypeSite type;
	private Ferie ferie;
	private String codeCompta;
	private String numCles;
	private int numAcquit;
	private Date dateRaccord;
	private Date dateResil;
	private ConsigneTexte notes;
	private List<Organisme> organismes;
	
	/* constructeur{s} -------------------------------------------------- */
	
	public Site() {
		init();
	}
	
	public Site(final int id) {
		super(id);
		init();
	}
	
	/**
	 * Constructeur rapide, avec le numéro du site.
	 */
	public Site(final String num) {
		this();
		setNumero(num);
	}

	/**
	 * Calls super.setType directly because the override below ignores every call.
	 */
	private void init() {
		super.setType(Type.SITE);
		numero = "";
		parc = new Parc();
		type = new TypeSite();
		ferie = new Ferie();
		numAcquit = 0;

		organismes = new ArrayList<>(1);
		
		notes = new ConsigneTexte();
	}
	
	/* accesseurs ------------------------------------------------------- */

	/**
	 * Numéro du site.
	 */
	public String getNumero() { 
		return numero;
	}
	
	public void setNumero( final String num ) {
		// Every number goes through Transmetteur.formatNumero, so sites and transmetteurs share
		// one number format.
		numero = formatNumero(num);
	}
	
	static public String formatNumero(String num) {
		return Transmetteur.formatNumero(num);
	}
	
	/**
	 * Parc du site.
	 */
	public Parc getParc() {
		return parc;
	}
	
	/**
	 * Définit le nouveau parc. Si null, un nouveau parc vide est créé.
	 */
	public void setParc( Parc p ) {
		parc = p == null ? new Parc() : p;
	}


	/* - */
	
	/**
	 * Le type du site. Si null, un nouveau type vide est créé.
	 */
	public TypeSite getTypeSite() {
		return type;
	}
	
	public void setTypeSite( TypeSite t ) {
		type = t == null ? new TypeSite() : t;
	}
	
	/**
	 * Le ferie associé.
	 */
	public Ferie getFerie() {
		return ferie;
	}
	
	/**
	 * Défini le nouveau ferie.
	 */
	public void setFerie( Ferie f ) {
		ferie = f ;
	}
	
	/**
	 * Force le type = Type.SITE.
	 */
	@Override
	public void setType( Type t ) {
		// Non, toujours un site ;-)
	}
	
	@Override
	public Type getType() {
		return Type.SITE ;
	}

	public String getCodeCompta() {
		return codeCompta;
	}

	public void setCodeCompta(String code) {
		codeCompta = code == null ? "" : code;
	}

	/**
	 * Code clés.
	 */
	public String getNumCles() {
		return numCles;
	}

	public void setNumCles(String c) {
		numCles = c==null ? "" : c;
	}

	/**
	 * Date de raccordement du site.
	 */
	public Date getDateRaccord() {
		return dateRaccord;
	}

	public void setDateRaccord(Date date) {
		this.dateRaccord = date;
	}
	
	/**
	 * Site résilié ?
	 */
	public boolean isResil() {
		if (dateResil == null) return false;
		// A cancellation date in the future means the site is not yet cancelled.
		return dateResil.before(new Date());
	}

	public Date getDateResil() {
		return dateResil;
	}

	public void setDateResil(Date date) {
		this.dateResil = date;
	}

	/**
	 * Organismes associés.
	 */
	public void setOrganismes( List<Organisme> o ) {
		organismes = o ;
	}

	public List<Organisme> getOrganismes() {
		return organismes;
	}

	
	/**
	 * Numero d'acquittement du site.
	 */
	public int getNumAcquit() {
		return numAcquit;
	}

	public void setNumAcquit(int numAcquit) {
		this.numAcquit = numAcquit;
	}

	/**
	 * Consignes du site.
	 */
	public ConsigneTexte getNotes() {
		return notes;
	}

	public void setNotes( ConsigneTexte c ) {
		notes = c==null ? new ConsigneTexte() : c;
	}

	/* méthodes --------------------------------------------------------- */
	
	/**
	 * Site système ?
	 */
	public boolean isSysteme() {
		// SYSTEME, FRONTAUX and MODELES are system sites; INCONNUS is not.
		return SYSTEME.equals(numero) || FRONTAUX.equals(numero) || MODELES.equals(numero);
	}
	
	/**
	 * Site modèles ?
	 */
	public boolean isModeles() {
		return MODELES.equals(numero);
	}
	
	/**
	 * Compare l'organisme de base, le numéro et le type du site.
	 */
	@Override
	public boolean equals( Object o ) {
		if( o == this ) return true ;
		if( ! (o instanceof Site) ) return false ;
		// s is only used for the Site fields; super.equals gets the original object.
		final Site s = (Site) o ;	// (!) type correct
		return super.equals( o ) &&
				s.numero.equals( numero ) && 
				s.type.equals( type ) ;
	}
	
	@Override
	/**
	 * Organisme vide, et numéro vide.
	 */
	public boolean isEmpty() {
		return super.isEmpty() && numero.isEmpty();
	}
	
	@Override
	/**
	 * Organisme valide && numero non vide.
	 */
	public boolean isValid() {
		// The number is checked first, so a site without a number fails before the Organisme
		// checks run.
		if( numero.isEmpty() ) return false ;
		return super.isValid();
	}
	
	@Override
	public boolean isAllSaved() {
		if( !super.isAllSaved() ) return false ;
		for( final Organisme o : organismes ) {
			if( ! o.isAllSaved() ) return false ;
		}

		// Checks the base, then every linked organisme, then the notes; setOrganismes(null) makes
		// the loop throw.
		return notes.isAllSaved();
	}
	
	@Override
	public void setSaved( boolean sav ) {
		// Only true is passed on to the notes, so marking the site unsaved leaves the notes' state
		// as it is.
		if( sav ) {
			notes.setSaved( sav ) ;
		}
		
		super.setSaved( sav ) ;
	}
	
	@Override
	public void setAllSaved() {
		super.setAllSaved() ;
		// Sets the saved flag again after the parent's setAllSaved, so the notes are also marked.
		setSaved( true ) ;	// base
		
		for( final Organisme o : organismes ) {
			o.setAllSaved() ;
		}
		
		notes.setAllSaved() ;
	}
	
	@Override
	public String toString() {
		// codeCompta and numCles stay null until their setters are called, although the setters
		// turn null into "".
		return getNumero() + ' ' + getNom() ;
	}

}
