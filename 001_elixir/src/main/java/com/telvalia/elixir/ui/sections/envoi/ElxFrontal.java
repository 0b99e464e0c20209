/*
 * Holds the settings of one frontal: name, address, TCP/UDP mode, port, protocol, transaction
 * number, info code, text, encryption key and destination number. valid() checks these against an
 * instance of the protocol's class and returns the IP to use. equals(ElxFrontal) compares every
 * field, with the key compared by its contents.
 */
package com.telvalia.elixir.ui.sections.envoi;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Protos;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LString;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElxFrontal
{
// Constantes
	public static final String[] NUM_TRANS		= {"9999","9998","9997","9996","9995"};
	/**
	 * Matches a host name made of dot-separated labels of 1 to 63 letters, digits or inner
	 * hyphens, ending in a suffix of at least 2 letters, e.g. "srv.example.com". valid() uses it
	 * to choose a DNS lookup over IP parsing.
	 */
	private static final Pattern PATTERN_DOMAIN	= Pattern.compile("([a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");
// Div
	private String nom;
	private String adresse;
	private boolean tcp;
	private int port;
	private Protos proto;
	private String trans;
	private String code;
	private String texte;
	private byte[] cle;
	private int numFrt;

// Constructeurs
	public ElxFrontal(String nom)
	{
		this.nom = nom;
	}

	/**
	 * Copies the key array reference, so both frontals share the same key bytes.
	 */
	public ElxFrontal(ElxFrontal other)
	{
		this.nom	= other.nom;
		this.adresse= other.adresse;
		this.tcp	= other.tcp;
		this.port	= other.port;
		this.proto	= other.proto;
		this.trans	= other.trans;
		this.code	= other.code;
		this.texte	= other.texte;
		this.cle	= other.cle;
		this.numFrt	= other.numFrt;
	}

// Validation du frontal
	public String valid() throws Exception
	{
/* Adresse */
		String ipAdresse;
		// adresse must be set. Anything that does not match the domain pattern is parsed as an IP
		// address.
		Matcher match = PATTERN_DOMAIN.matcher(adresse);
		if (! match.matches())
		{	 // IP
			try
			{	LString.AddressPort adp = LString.parseAddressPort(adresse);
				// An IP carrying a port is rejected, and so is any parse failure. Otherwise the
				// address is returned unchanged.
				if (adp.port > 0) throw new Exception("Adresse IP invalide");
				ipAdresse = adresse;
			}
			catch (Exception ex) {throw new Exception("Adresse IP invalide", ex);}
		}
		else
		{	 // Domaine
			try
			{	InetAddress addr = InetAddress.getByName(adresse);
				ipAdresse = addr.getHostAddress();
			}
			catch (Exception ex) {ipAdresse = null;}
		}
/* Port */
		int port = getPort();
		if (! LCompare.isCreneau(1, port, 65535)) throw new Exception("N° de port invalide");
		// proto must be set, and its class must have a no-argument constructor.
		ProtoElx protoElx = (ProtoElx) proto.getProtoClass().getDeclaredConstructor().newInstance();
/* N° de transaction */
		rechTraCod(NUM_TRANS, trans, "N° de trans invalide");
/* Code info */
		rechTraCod(protoElx.getFormat().getCodes(), code, "Code info invalide");
/* Clé de cryptage */
		if (protoElx.getCryptLen() != 0)
		{
			// Length is counted in bits. A negative cryptLen makes the key optional: with -128, an
			// empty key passes because (0 != 0) || (-128 > 0) is false, and 16 bytes also pass.
			// With 128, an empty key fails since 0 != 128. cle must not be null here.
			int size = cle.length*8;
			if ((size != 0) || (protoElx.getCryptLen() > 0))
				if (size != Math.abs(protoElx.getCryptLen())) throw new Exception("Taille clé de chiffrement invalide");
		}
// Num destinataire
		if ((protoElx.getMaxNumFrontal() > 0) && (! LCompare.isCreneau(1, numFrt, protoElx.getMaxNumFrontal()))) throw new Exception("Numéro de frontal destinataire invalide");
		return ipAdresse;
	}

// Vérifie que la valeur fait partie de la liste
	private void rechTraCod(String[] values, String rech, String lib) throws Exception
	{
		// Matching is exact and case-sensitive, and a null rech never matches, so it throws with
		// lib as the message.
		for (String val : values)
			if (val.equals(rech)) return;
		throw new Exception(lib);
	}

// Définit le mode de connexion
	public void setCnx(String cnx)
	{
		// Any value other than "udp", in any case, selects TCP.
		tcp = ! cnx.equalsIgnoreCase("udp");
	}

// Définit le protocole
	public void setProto(String protoName)
	{
		proto = Protos.getFor(protoName);
	}

	public void setProto(Protos protocol)
	{
		proto = protocol;
	}

// Compare avec un autre frontal
	public boolean equals(ElxFrontal frt)
	{
		// Overloads rather than overrides Object.equals, so collections still compare by identity.
		// The other frontal's string fields must not be null.
		if (! frt.nom.equals(nom)) return false;
		if (! frt.adresse.equals(adresse)) return false;
		if (frt.tcp != tcp) return false;
		if (frt.port != port) return false;
		if (frt.proto != proto) return false;
		if (! frt.trans.equals(trans)) return false;
		if (! frt.code.equals(code)) return false;
		if (! frt.texte.equals(texte)) return false;
		if (! Arrays.equals(frt.cle, cle)) return false;
		return frt.numFrt == numFrt;
	}

// Retourne une chaine
	@Override
	public String toString()
	{
		return nom;
	}
// 
// Getters
// 
	public String getNom()
	{	return nom;}

	public String getAdresse()
	{	return adresse;}

	public boolean isTcp()
	{	return tcp;}

	public int getPort()
	{	return port;}

	public Protos getProto()
	{	return proto;}

	public String getTrans()
	{	return trans;}

	public String getCode()
	{	return code;}

	public String getTexte()
	{	return texte;}

	public byte[] getCle()
	{	return cle;}

	public int getNumFrt()
	{	return numFrt;}

// 
// Setters
// 
	public void setNom(String nom)
	{	this.nom = nom;}

	public void setAdresse(String adresse)
	{	this.adresse = adresse;}

	public void setTcp(boolean tcp)
	{	this.tcp = tcp;}

	public void setPort(int port)
	{	this.port = port;}

	public void setTrans(String trans)
	{	this.trans = trans;}

	public void setCode(String code)
	{	this.code = code;}

	public void setTexte(String texte)
	{	this.texte = texte;}

	public void setCle(byte[] cle)
	{	this.cle = cle;}

	public void setNumFrt(int numFrt)
	{	this.numFrt = numFrt;}

}
