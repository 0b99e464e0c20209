/*
 * Describes one vehicle by integer id plus string fields that start empty. setImmat reformats
 * plates of the form two letters, three digits, two letters into dashed groups. getTypeAtlant maps
 * the type onto a French label through two parallel tables, and getNomComplet joins that label,
 * the brand and the plate. getNumSite builds a number from "AG" plus the vehicle id.
 */
package com.telvalia.lib.metier.objets.alertGasoil;

import com.telvalia.lib.metier.objets.Transmetteur;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Entrées du vehicule AlertGasoil
 */
public class AgVehicule
{
    private final int vehiculeId;

    private String identif;
    private String parc;
    private String immat;
    private String marque;
    private String modele;
    private String type;
    private String site;

    /**
     * Parallel to TYPES_ATLANT, 16 entries each; several source types share one label, such as
     * DumpTruck, Tipper and Ampliroll all giving "Camion-benne".
     */
    private static final String[] TYPES_ALERT = {
        "DumpTruck",    // benne basculante
        "Tipper",	// Camion-benne
        "Tanker",       // citerne
        "Goods",        // camion
	"TruckMixer",   // betonniere
	"Crane",	// camion grue
	"SewerCleaner", // camion WC 
	"StreetSweeper",// balayeuse
	"OversizeLoad", // convoi exceptionnel
	"Bus",          // car
	"Evolupac",	// bloc compacteur amovible
	"Ampliroll",	// porte-conteneurs
	"Platform",	// camion a plateforme
	"CarTransporter", // porte voitures
	"Refrigerator", // camion frigo
	"Other"         // vehicule (generique)
    };
    private static final String[] TYPES_ATLANT = { 
        "Camion-benne", "Camion-benne", "Citerne","Camion","Bétonnière","Camion-grue", "Camion Eboueur",
        "Nettoyeur","Convoi Exceptionnel", "Bus","Camion poubelle","Camion-benne", "Camion plateforme",
        "Porte-voiture", "Camion frigorifique","Véhicule"
    };

    /**
     * Compiled by the first constructor call, so setImmat works only once some AgVehicule has been
     * built.
     */
    private static Pattern patternStrip;
    private static Pattern patternTest;

    public AgVehicule( int id)
    {
	vehiculeId = id;
	site = type = modele = marque = immat = parc = identif = "";
	if( patternTest==null)
	{
	    // Removes every character that is not a letter, digit or underscore; the test pattern then
	    // requires upper-case letters, so lower-case plates are kept as given.
	    patternStrip = Pattern.compile( "[^\\w]");
	    patternTest = Pattern.compile( "[A-Z]{2}[0-9]{3}[A-Z]{2}");
	}
    }

    public int getVehiculeId()
    {
        return vehiculeId;
    }

    public String getIdentif()
    {
	return identif;
    }
    public void setIdentif( String identif)
    {
	this.identif = identif;
    }

    public String getParc()
    {
	return parc;
    }
    public void setParc( String parc)
    {
	this.parc = parc;
    }

    public String getImmat()
    {
	return immat;
    }
    /**
     * Example: "AB 123 CD" is stripped to "AB123CD", matches, and becomes "AB-123-CD" through %.2s
     * on the whole string, %.3s on the part from index 2 and the rest from index 5. Non-matching
     * input is stored unstripped.
     */
    public void setImmat( String im)
    {
	String lc = patternStrip.matcher( im).replaceAll( "");
	if( patternTest.matcher( lc).matches())
	    immat = String.format( "%.2s-%.3s-%.2s", lc, lc.substring( 2), lc.substring( 5));
	else
	    immat = im;
    }

    public String getMarque()
    {
	return marque;
    }
    public void setMarque( String marque)
    {
	this.marque = marque;
    }

    public String getModele()
    {
	return modele;
    }
    public void setModele( String modele)
    {
	this.modele = modele;
    }

    public String getType()
    {
	return type;
    }
    /**
     * Case-insensitive; an empty or unlisted type returns "?Véhicule?".
     */
    public String getTypeAtlant()
    {
	for( int i=0; i<TYPES_ALERT.length; i++)
	    if( TYPES_ALERT[i].equalsIgnoreCase( type))
		return TYPES_ATLANT[i];

	return "?Véhicule?";
    }
    public void setType( String type)
    {
	this.type = type;
    }

    public void setSite( String s)
    {
	site = s;
    }
    public String getSite()
    {
	return site;
    }

    /**
     * R\u00e9cup\u00e8re un nom compos\u00e9 de diverses informations : type, marque et immatriculation
     */
    public String getNomComplet()
    {
	// Example: type "Tanker", brand "M" and plate "AB-123-CD" give "Citerne M AB-123-CD"; an empty
	// brand gives "Citerne AB-123-CD".
	String nom = getTypeAtlant() + " ";
	if( !marque.isEmpty())
	    nom += marque + " ";

	nom += immat;
	return nom;
    }

    /**
     * All eight fields must match; Objects.equals lets setters that stored null still compare.
     */
    @Override
    public boolean equals( Object o)
    {
	if( !(o instanceof AgVehicule))
	    return false;

	AgVehicule v = (AgVehicule) o;
	if( vehiculeId!=v.getVehiculeId())
	    return false;

	if( !Objects.equals( identif, v.getIdentif()))
	    return false;

	if( !Objects.equals( parc, v.getParc()))
	    return false;

	if( !Objects.equals( immat, v.getImmat()))
	    return false;

	if( !Objects.equals( marque, v.getMarque()))
	    return false;

	if( !Objects.equals( modele, v.getModele()))
	    return false;

	if( !Objects.equals( type, v.getType()))
	    return false;

	return Objects.equals( site, v.getSite());
    }

    /**
     * Negative when this id is lower; zero only for equal ids.
     */
    public int compare( AgVehicule v)
    {
	return vehiculeId - v.getVehiculeId();
    }

    public static String getNumSite( AgVehicule vehi)
    {
	return getNumSite( vehi.getVehiculeId());
    }
    /**
     * Example: vehicle 42 passes "AG42" to Transmetteur.formatNumero, which produces the returned
     * number.
     */
    public static String getNumSite( int numVehi)
    {
	return Transmetteur.formatNumero( "AG" + numVehi);
    }
}
