/*
 * Lists each supported protocol with its display label and the ProtoElx subclass that implements
 * it. getCode returns the constant name, which is the key getFor matches, and toString returns the
 * label for display.
 */
package com.telvalia.elixir.protos;

import com.telvalia.elixir.protos.pro.PelxAdetec;
import com.telvalia.elixir.protos.pro.PelxAritech;
import com.telvalia.elixir.protos.pro.PelxBelledonne;
import com.telvalia.elixir.protos.pro.PelxBirdyBox;
import com.telvalia.elixir.protos.pro.PelxDoro;
import com.telvalia.elixir.protos.pro.PelxFlexC;
import com.telvalia.elixir.protos.pro.PelxHwGalaxy;
import com.telvalia.elixir.protos.pro.PelxSia;
import com.telvalia.elixir.protos.pro.PelxSiemens;
import com.telvalia.elixir.protos.pro.PelxSiemensEdp;
import com.telvalia.elixir.protos.pro.PelxSmb;
import com.telvalia.elixir.protos.pro.PelxSolem;
import com.telvalia.elixir.protos.pro.PelxSurtec;
import com.telvalia.elixir.protos.pro.PelxSynchronic;
import com.telvalia.elixir.protos.pro.PelxTexecom;
import com.telvalia.elixir.protos.pro.PelxTexte;
import com.telvalia.elixir.protos.pro.PelxTil;
import com.telvalia.elixir.protos.pro.PelxTwig;
import com.telvalia.elixir.protos.pro.PelxViewcom;
import com.telvalia.elixir.protos.pro.PelxVisonic;

public enum Protos {
	TEXTE ("Texte", PelxTexte.class),
	ADETEC ("Adetec", PelxAdetec.class),
	ARITECH ("Aritech", PelxAritech.class),
	BELLEDONNE ("Belledonne", PelxBelledonne.class),
	BIRDY_BOX ("BirdyBox", PelxBirdyBox.class),
	DORO ("Doro", PelxDoro.class),
	FlexC ("FlexC", PelxFlexC.class),
	HW_GALAXY ("HW-Galaxy", PelxHwGalaxy.class),
	SIA_DC09 ("SIA", PelxSia.class),
	SIEMENS ("Siemens", PelxSiemens.class),
	SIEMENS_EDP ("Siemens-EDP", PelxSiemensEdp.class),
	SMB ("SMB", PelxSmb.class),
	SOLEM ("Solem", PelxSolem.class),
	SURTEC ("Surtec", PelxSurtec.class),
	SYNCHRONIC ("Synchronic", PelxSynchronic.class),
	TEXECOM ("Texecom", PelxTexecom.class),
	TIL ("TIL", PelxTil.class),
	TWIG ("Twig", PelxTwig.class),
	VIEWCOM ("Viewcom", PelxViewcom.class),
	VISONIC ("Visonic", PelxVisonic.class),
	;
	
	private final String lib;
	/**
	 * Subclass to instantiate for this protocol when a session is set up.
	 */
	private final Class<? extends ProtoElx> protoClass;
	
	private Protos(String label, Class<? extends ProtoElx> proto) {
		lib = label;
		protoClass = proto;
	}

	public Class<? extends ProtoElx> getProtoClass() { return protoClass; }
	public String getCode() { return name(); }
	/**
	 * Matching is exact and case-sensitive on the constant name; an unknown code or null returns
	 * SIA_DC09 rather than failing.
	 */
	public static Protos getFor(String cod) {
		for( Protos p : Protos.values() )
			if( p.name().equals(cod) )
				return p;
		return SIA_DC09;
	}
	
	/**
	 * Returns the label, so stored values should use getCode, not toString.
	 */
	@Override 
	public String toString() { return lib; }
}
