/*
 * Alarm formats, each with a numeric code and a display label; lookup by code or by position falls
 * back to DIVERS when nothing matches.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import java.util.ArrayList;
import java.util.List;

public enum Format {
	DIVERS(0,"[Non défini]"),
	CESA(1,"CESA"),
	SERIEE(2,"SERIEE"),
	SURTEC(3,"SurTec"),
	SCANCOM(4,"Scancom"),
	SECOM(5,"Secom"),
	BIOTEL(6,"Biotel"),
	DAITEM(7,"Daitem"),
	SESCOA(8,"Sescoa"),
	CESA_CID(9,"CESA (C-ID)"),
	BELLEDONNE(10,"Belledonne"),
	SECOM3(11,"Secom3"),
	AETA(51, "AETA"),
	STRATEL(52, "STRATEL"),
	ADEMCO(53, "Ademco"),
	ADEMCO_SRG(54, "AdemcoSurgard"),
	CONTACT_ID(61, "Contact-ID"),
	SIA_H(62, "SIA-H"),
	SIA_R(63, "SIA-R"),
	HISEC(64, "HISEC"),
	PTI(90,"P.T.I"),
	ATTENDO(100, "Attendo"),
	SAFELINE(101, "SafeLine"),
	GETRALINE(102, "Getraline"),
	F1COM(200, "F1Com");
	
	private final int numero;
	private final String libelle;

	Format(int num, String lib) {
		numero = num;
		libelle = lib;
	}

	public int getNumero(){
		return numero;
	}
	public String getLibelle(){
		return libelle;
	}

	/**
	 * Both equals methods compare codes and overload Object.equals rather than override it.
	 */
	public boolean equals(Format f) {
		return f.getNumero() == numero;
	}

	public boolean equals(int num) {
		return num == numero;
	}
	
	public boolean isSia(){
		return  this== SIA_H || this == SIA_R;
	}
	public boolean isConsignEtat(){
		return this == STRATEL || this == AETA;
	}
	
	/**
	 * With divers false, the first constant (DIVERS) is skipped and every later name is added;
	 * with true, all names are returned.
	 */
	public static List<String> getFormats(boolean divers){
		List<String> fmt = new ArrayList<String>();
		for ( Format f : values() )
			if ( ! divers )
				divers = true;
			else
				fmt.add(f.name());
		return fmt;
	}
	
	/**
	 * Codes are not positions: 51 gives AETA, while an unused code such as 12 gives DIVERS.
	 */
	public static Format getForNumero(int i){
		for ( Format f : values() )
			if ( f.numero == i )
				return f;
		return DIVERS;
	}
	/**
	 * Uses declaration position: 12 gives AETA, and a negative or too-large index gives DIVERS.
	 */
	public static Format getForIndex(int i){
		try {
			return values()[i];
		}catch (Exception e) {
		}
		return DIVERS;
	}
}
