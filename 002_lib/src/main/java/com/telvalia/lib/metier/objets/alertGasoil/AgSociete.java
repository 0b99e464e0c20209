/*
 * Mutable holder of a company code and a long lastGet value, which starts at 0 unless it is passed
 * to the constructor.
 */
package com.telvalia.lib.metier.objets.alertGasoil;

/**
 * Societe de AlertGasoil
 */
public class AgSociete
{
    private int code;
    private long lastGet;

    public AgSociete( int c)
    {
	code = c;
	lastGet = 0;
    }
    public AgSociete( int c, long t)
    {
	code = c;
	lastGet = t;
    }

    public int getCode()
    {
	return code;
    }
    public void setCode( int code)
    {
	this.code = code;
    }

    public long getLastGet()
    {
	return lastGet;
    }
    public void setLastGet( long timeStamp)
    {
	this.lastGet = timeStamp;
    }

}
