/*
 * Holds one alert record keyed by a string id: type, volume, driver, a duration in seconds parsed
 * from "hh:mm:ss" text, coordinates, start date, vehicle id and a timestamp. getCodeInfo turns the
 * type into a numeric code, and compare orders alerts by start date and then id.
 */
package com.telvalia.lib.metier.objets.alertGasoil;

import com.telvalia.lib.metier.objets.ObjetBaseId;
import com.telvalia.lib.util.LUty;

import java.util.Date;

/**
 * Alerte gasoil et autres
 */
public class AgAlerte extends ObjetBaseId
{
    private final String alerteId;
    private String type;

    /**
     * Parallel to TYPES_ATLANT: entry i maps to TYPES_ATLANT[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] TYPES_ALERT = {"IdleTime","Theft","Battery","EndOfIdletime"};
    private static final String[] TYPES_ATLANT = {"101","102","103","201"};

    private Double volume;
    private String chauffeur;
    private int duree;// en secondes
    private Double latitude;
    private Double longitude;
    private Date startDate;
    private int vehiculeId;
    private long timeStamp;

    /**
     * Coordinates start as NaN until set; type, driver and start date start as null.
     */
    public AgAlerte( String id)
    {
	alerteId = id;
	volume = 0.0;
	duree = 0;
	latitude = longitude = Double.NaN;
    }
    public String getAlerteId()
    {
	return alerteId;
    }

    @Override
    public boolean isValid()
    {
	return false;
    }

    @Override
    public boolean isEmpty()
    {
	return false;
    }

    @Override
    public boolean equals( Object o)
    {
	return false;
    }

    public String getType()
    {
	return type;
    }
    public void setType( String tp)
    {
	type = tp;
    }
    /**
     * Case-insensitive lookup. Example: "theft" gives "102". A null or unlisted type gives "199".
     */
    public String getCodeInfo()
    {
	for( int i=0; i<TYPES_ALERT.length; i++)
	    if( TYPES_ALERT[i].equalsIgnoreCase( type))
		return TYPES_ATLANT[i];

	return "199"; // Alerte inconnue
    }

    /**
     * Case-sensitive substring test, true for both "IdleTime" and "EndOfIdletime". The type must
     * be non-null.
     */
    public boolean isConsigne()
    {
	return type.contains( "Idle");
    }

    public Double getVolume()
    {
	return volume;
    }
    public void setVolume( Double volume)
    {
	this.volume = volume;
    }

    public String getChauffeur()
    {
	return chauffeur;
    }
    public void setChauffeur( String chauffeur)
    {
	this.chauffeur = chauffeur;
    }

    public int getDuree()
    {
	return duree;
    }
    /**
     * Example: "01:02:03" gives 3600+120+3 = 3723. Text shorter than 8 characters, misplaced
     * colons or any part converting to a negative value leave 0. Characters after the eighth are
     * ignored.
     */
    public void setDuree( String str)
    {
	duree = 0;
	if( str.length() <8)
	    return;

	if( str.charAt( 2)!=':' || str.charAt( 5)!=':')
	    return;

	int h = (int) LUty.convExactNumber( str.substring( 0, 2));
	int m = (int) LUty.convExactNumber( str.substring( 3, 5));
	int s = (int) LUty.convExactNumber( str.substring( 6, 8));
	if( h<0 || m<0 || s<0)
	    return;

	duree = h*3600 + m*60 + s;
    }

    public Double getLatitude()
    {
	return latitude;
    }
    public void setLatitude( Double latitude)
    {
	this.latitude = latitude;
    }

    public Double getLongitude()
    {
	return longitude;
    }
    public void setLongitude( Double longitude)
    {
	this.longitude = longitude;
    }

    public Date getStartDate()
    {
	return startDate;
    }
    public void setStartDate( Date startDate)
    {
	this.startDate = startDate;
    }

    public int getVehiculeId()
    {
	return vehiculeId;
    }
    public void setVehiculeId( int vehiculeId)
    {
	this.vehiculeId = vehiculeId;
    }

    public long getTimeStamp()
    {
	return timeStamp;
    }
    public void setTimeStamp( long stamp)
    {
	timeStamp = stamp;
    }

    /**
     * Compare les dates de début, puis les identifiants, le tout dans l'ordre chronologique
     */
    public int compare( AgAlerte a1)
    {
	// Both start dates must be non-null; the earlier date sorts first, and equal dates fall back
	// to a lexicographic id comparison.
	int ret = startDate.compareTo( a1.getStartDate());
	if( ret!=0)
	    return ret;
	return alerteId.compareTo( a1.getAlerteId());
    }

}
