/*
 * Models a configurable information point, with its nature, acquittal, inhibition, cyclic test and
 * signal settings. Each nested enum maps a one-character code to a constant through getFor, which
 * looks only at the first character and falls back to a default on null, empty or unknown input.
 * An Info starts from the defaults in init, can be copied field by field from another Info, and is
 * checked by isValid and getErreur, which test the same three conditions in the same order.
 * Equality depends on the id alone.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LCompare;

import java.awt.Color;

public class Info extends ObjetBaseId
{
	public enum Nature
	{	ALARME	(  'a', "Alarme" )
	,	FIN_ALA	(  'f', "Fin d'alarme" )
	,	TEST(  't', "Test cyclique" )
	,	MARCHE(  'm', "Mise Marche"  )
	,	ARRET (  'h', "Mise Arrêt" )
	,	DIVERS(  'd', "Divers" )
	;	final private char code;
		final private String libelle;
		Nature( char c, String lib ){ code = c; libelle = lib;}
		/**
		 * Matching is case-sensitive and uses only the first character. For example, "fin" gives
		 * FIN_ALA, while "T", "x", null and "" all give ALARME.
		 */
		public static Nature getFor( String s )
		{	Nature	v;
			if( s == null || s.isEmpty() )	v = ALARME;
			else
			{	char	c = s.charAt(0);
				v = ALARME;
				for( Nature e : values() )
				{	if( e.code == c)
					{	v = e;
						break;
					}
				}
			}
			return	v;
		}
		public String	 getCodeString() { return String.valueOf(code);}	// renvoie "x" (un caractère)
		public boolean   isPeriodique()   { return this == TEST || this == MARCHE || this == ARRET;  }
		public boolean   isMarcheArret()  { return this == MARCHE || this == ARRET; }
		/**
		 * TEST and DIVERS have no case in the switch, so they return null, and callers must allow
		 * for that.
		 */
		public Nature getOpposee()
		{	Nature n = null;
			switch(this)
			{	case	ALARME:		n =	FIN_ALA;	break;
				case	FIN_ALA:	n =	ALARME;		break;
				case	MARCHE:		n =	ARRET;		break;
				case	ARRET:		n =	MARCHE;		break;
			}
			return	n;
		}
		// renvoie la couleur associée au Type
		public Color	getColor( int alpha )
		{	int	r = 0, g=0, b = 0;
			switch( this )
			{	case MARCHE:			r=255;				break;	// rouge
				case ARRET:				g=255;				break;	// vert
				case TEST:				r=255; g=255;		break;	// jaune
				case FIN_ALA: r = g = b = 0x90;						break;	// gris
				case DIVERS:  r = b = 0xc0;							break;	// pourpre
			}
			return	new Color( r, g, b, alpha );
		}
		public char	  getCode() { return code; }
		public String getLibelle(){ return libelle; }
	}
	public enum Acquittement
	{	NON('n'), OUI('o'), MARQUE('m');
		final private char	 code;
		Acquittement(char c) { code = c; }
		/**
		 * Unlike Nature, the fallback here is OUI, so a null, empty or unknown code counts as
		 * acquitted.
		 */
		public static Acquittement getFor( String s )
		{	Acquittement	v;
			if( s == null || s.isEmpty() )	v = OUI;
			else
			{	char	c = s.charAt(0);
				v = OUI;
				for( Acquittement e : values() )
				{	if( e.code == c)
					{	v = e;
						break;
					}
				}
			}
			return	v;
		}
		/**
		 * MARQUE is treated like NON here, and only OUI counts as acquitted.
		 */
		public boolean isAcq() { return this == OUI; }
		public char      getCode() { return code; }
	}
	public enum TypeTest
	{	FIXE		('F', "Fixe permanent")
	,	INHIBE		('I',  "Inhibé" )
	,	RECALE		('R',  "Recalé" )
	,	INHIBE_RECALE('E', "Inhibé + Recalé" )
	,	INHIBE_REC_MES('M',"Inhibé + Recalé /MES" )
	;	final private char	code;
		final private String libelle;
		TypeTest(char c, String lib) { code = c; libelle = lib; }
		/**
		 * The codes are upper-case and matching is case-sensitive. For example, "i" falls back to
		 * FIXE rather than giving INHIBE.
		 */
		public static TypeTest getFor( String s )
		{	TypeTest	v;
			if( s == null || s.isEmpty() )	v = FIXE;
			else
			{	char	c = s.charAt(0);
				v = FIXE;
				for( TypeTest e : values() )
				{	if( e.code == c)
					{	v = e;
						break;
					}
				}
			}
			return	v;
		}
		/**
		 * INHIBE_RECALE and INHIBE_REC_MES count as both inhibited and recalé, INHIBE and RECALE
		 * each count as one, and FIXE as neither.
		 */
		public boolean isInhibe()
		{	return      this== INHIBE
					||  this== INHIBE_RECALE
					||  this== INHIBE_REC_MES
					;
		}
		public boolean isRecale()
		{	return      this== RECALE
					||  this== INHIBE_RECALE
					||  this== INHIBE_REC_MES
					;
		}
		/**
		 * Returns the label rather than the constant name, so lists and text fields show the
		 * readable label.
		 */
		@Override
		public	String	toString() { return libelle; }
		public char getCode()	{ return code; }
	}
	public enum Inhibe
	{	NON('n')	// non inhibé
	,	INHIBE('o') // inhibé
	,	SUR_ALARME('s') // inhibé si fin en alarme
	,	ACQ_HORAIRE('a') // acquittée en horaire
	,	REP_HORAIRE('r') // reportée en horaire
	;	public final char code;
		Inhibe( char c ) { code = c; }
		/**
		 * This is the only getFor here that lower-cases the character first, so "O" and "o" both
		 * give INHIBE.
		 */
		public static Inhibe getFor( String s )
		{	Inhibe	v;
			if( s == null || s.isEmpty() )	v = NON;
			else
			{	char	c = Character.toLowerCase( s.charAt(0) );
				v = NON;
				for( Inhibe e : values() )
				{	if( e.code == c)
					{	v = e;
						break;
					}
				}
			}
			return	v;
		}
		@Override public String toString()
		{	String	lib;
			switch( this )
			{	case NON:			lib = "non"; 			break;
				case INHIBE:		lib = "Inhibé"; 		break;
				case SUR_ALARME:	lib = "Sur Alarme"; 	break;
				case ACQ_HORAIRE:	lib = "Acquit. horaire";break;
				case REP_HORAIRE:	lib = "Report horaire";	break;
				default:			lib = "???"; 			break;
			}
			return	lib;
		}
	}
	public enum Signal
	{	NON('n')	// non signal
	,	OUI('o')	// signal
	;	public final char code;
		Signal( char c ) { code = c; }
		/**
		 * Only a first character of 'o' gives OUI; anything else, including null or "", gives NON.
		 */
		public static Signal getFor( String s )
		{	Signal	v;
			if( s == null || s.isEmpty() )	v = NON;
			else
			{	char	c = s.charAt(0);
				v = NON;
				for( Signal e : values() )
				{	if( e.code == c)
					{	v = e;
						break;
					}
				}
			}
			return	v;
		}
	}
	//--- champs correspondant à une Info----------------------------------------------------------------------------
	private boolean				generique;	// si vrai, cette info est un exemplaire générique
	private String				categorie;	// "chaufferie", "disjoncteurs HT", ...
	private String				libelle;	// libelle associée à cette alarme
	private TypeInfo			typeInfo;	// type de l'info
	private Nature				nature;		// Alarme, Fin d'alarme, Test, Marche, Arrêt, Divers
	private boolean				recalage;	// si vrai, alarme en recalage
	private Blocage				blocage;	// blocage de l'info
	private Acquittement		acquit;		// Acquit = acquittable ou non
	private Inhibe				inhibe;		// Inhibe = non, inhibé,
	private boolean				acquitAuto;	// si vrai, alarme à acquitement automatique
	private int					priorite;	// priorité de l'info
	private int					differee;	// delai d'attente avant de constituer l'alarme
	private int					relance;	// période de relance
	private TypeTest			typeTest;	// test sur état des info : FIXE, INHIBE, RECALE, ...
	private int					frequenceTest;	// fréquence de test cyclique
	private int					toleranceTest;	// Tolérance de dépassement du temps de test
	private Signal				signal;		// Signal dans les alarmes TOP (OUI ou NON)
	//----------------------------------------------------------------------------------------------------------------

	public Info( ) { init(); }
	public Info( int id ) { super(id); init(); }
	/**
	 * this() runs init first, then every field is overwritten from src. The id of src is not
	 * copied, and typeInfo ends up as the same object as in src, not a copy.
	 */
	public Info( Info src )
	{	this();
		generique		= src.generique		  ;
		categorie	    = src.categorie	      ;
		libelle	        = src.libelle         ;
		typeInfo        = src.typeInfo        ;
		nature	        = src.nature          ;
		recalage	    = src.recalage	      ;
		blocage	        = src.blocage         ;
		acquit	        = src.acquit          ;
		inhibe	        = src.inhibe          ;
		acquitAuto	    = src.acquitAuto	  ;
		priorite	    = src.priorite        ;
		differee	    = src.differee	      ;
		relance         = src.relance         ;
		typeTest        = src.typeTest        ;
		frequenceTest   = src.frequenceTest   ;
		toleranceTest   = src.toleranceTest   ;
		signal	        = src.signal          ;
	}
	/**
	 * With these defaults, libelle is empty, so a fresh Info fails isValid and isEmpty returns
	 * true until a label or category is set. priorite starts at 5, and the delays and test timings
	 * start at 0.
	 */
	private void init( )
	{	generique	    = false;
		categorie	    = "";
		libelle	        = "";
	    typeInfo        = new TypeInfo();
	    nature	        = Nature.ALARME;
	    recalage	    = false;
	    blocage	        = Blocage.NON;
	    acquit	        = Acquittement.OUI;
	    inhibe  	    = Inhibe.NON;
	    acquitAuto	    = false;
	    priorite	    = 5;
	    differee	    = 0;
	    relance         = 0;
	    typeTest        = TypeTest.FIXE;
	    frequenceTest   = 0;
	    toleranceTest   = 0;
	    signal	        = Signal.NON;
	}
	public boolean isAcquit()	{ return acquit == Acquittement.OUI; }
	/**
	 * Unlike the other setters, which store null as given, a null argument here is replaced by
	 * FIXE.
	 */
	public void setTypeTest( TypeTest typ ) { typeTest	= typ == null ? TypeTest.FIXE : typ; }
	/**
	 * Any value other than NON counts as a signal, including a null set through setSignal.
	 */
	public boolean isSignal() { return signal != Signal.NON; }
	//-----------------------------------------------------------------------------------------------------------------
	@Override public  boolean isValid()
	{	return	!libelle	.isEmpty()
			&&  !(nature== Nature.TEST  && frequenceTest<=0)
			&&  LCompare.isCreneau( 0, priorite, 9  )
				;
	}
	// message d'erreur de validation, null si l'info est valide
	@Override public String getErreur( )
	{	return	libelle	.isEmpty()
			?	"Le libellé ne doit pas être vide"
			:	nature==Nature.TEST && frequenceTest<=0
			?	"La fréquence du test cyclique invalide"
			:	!LCompare.isCreneau( 0, priorite, 9  )
			?	"La priorité doit être entre 1 et 9"
			:	null
			;
	}
	/**
	 * Looks only at category and label, so an Info whose other fields were changed is still empty
	 * if both strings are "".
	 */
	@Override public boolean isEmpty()	{ return categorie.isEmpty() && libelle.isEmpty(); }

	/**
	 * Two Info objects are equal when their ids match, whatever their other fields hold. A null or
	 * non-Info argument gives false.
	 */
	@Override public boolean equals( Object o )
	{	return	!(o instanceof Info)
			?	false
			:	getId() == ((Info) o).getId()
			;
	}

	public  boolean			isGenerique()		{ return generique; }
	public  String			getCategorie()		{ return	categorie       ; }
	public  String			getLibelle()	    { return	libelle         ; }
	public  TypeInfo		getTypeInfo()       { return	typeInfo        ; }
	public  Nature			getNature()	        { return	nature          ; }
	public  boolean			isRecalage()	    { return	recalage	    ; }
	public  Blocage			getBlocage()	    { return	blocage         ; }
	public  Acquittement	getAcquit()	        { return	acquit          ; }
	public  Inhibe			getInhibe()	        { return	inhibe          ; }
	public  boolean			isAcquitAuto()	    { return	acquitAuto	    ; }
	public  int				getPriorite()	    { return	priorite        ; }
	public  int				getDifferee()	    { return	differee	    ; }
	public  int 			getRelance()	    { return	relance         ; }
	public  TypeTest		getTypeTest()  	    { return	typeTest        ; }
	public  int				getFrequenceTest()  { return	frequenceTest	; }
	public  int				getToleranceTest()	{ return	toleranceTest   ; }
	public  Signal			getSignal()	        { return	signal          ; }

	public void setGenerique      ( boolean val ) { generique		= val; }
	public void setCategorie      ( String  val ) { categorie		= val; }
	public void setLibelle        ( String  val ) { libelle	        = val; }
	public void setTypeInfo       ( TypeInfo val) { typeInfo        = val; }
	public void setNature         ( Nature  val ) { nature	        = val; }
	public void setRecalage       ( boolean val ) { recalage	    = val; }
	public void setBlocage        ( Blocage val ) { blocage         = val; }
	public void setAcquit         ( Acquittement val) { acquit      = val; }
	public void setInhibe         ( Inhibe  val ) { inhibe          = val; }
	public void setAcquitAuto     ( boolean val ) { acquitAuto	    = val; }
	/**
	 * The value is not range-checked here; isValid and getErreur report a priority that fails the
	 * LCompare.isCreneau check over 0 and 9.
	 */
	public void setPriorite       ( int     val ) { priorite        = val; }
	public void setDifferee       ( int     val ) { differee	    = val; }
	public void setRelance        ( int     val ) { relance         = val; }
	public void setFrequenceTest  ( int     val ) { frequenceTest	= val; }
	public void setToleranceTest  ( int     val ) { toleranceTest	= val; }
	public void setSignal         ( Signal  val ) { signal          = val; }
}
