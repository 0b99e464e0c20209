/*
 * Holds an image for an id-based business object and shrinks it to fit the width and height limits
 * set by setMax. setImage applies those limits and marks the image as loaded, so setMax must be
 * called before setImage for the limits to apply. A negative limit, the default, means no bound on
 * that side.
 */
package com.telvalia.lib.metier.objets;

import java.awt.Image;

public class ImageBD extends ObjetBaseId
{	private Image	image = null;	// image (compactée) associée
	private boolean	charge = false;	// image chargée ?
	private int	hMax = -1;		// taille maxi de l'icône
	private int	lMax = -1;		// taille maxi de l'icône

	public  ImageBD()			{super()  ; }
	public  ImageBD( int id)	{super(id); }
	public  ImageBD( Image i )	{ image = i; }

	public Image	getImage()						{return	image;  }
	public Image	getImage( int cx, int cy )		{ return getSizedImage( image, cx, cy ); }
	public void		setImage( Image img )
	{	image	= getSizedImage( img, lMax, hMax );
		setCharge( true );
	}
	/**
	 * Scales down only, and keeps the aspect ratio by passing -1 for the side that is not the
	 * binding one. For example, a 200x100 image with cx=50 and cy=-1 gives tx=0.25 and ty=999.99,
	 * so the image is scaled to width 50 and comes out 50x25.
	 */
	private Image	getSizedImage( Image img, int cx, int cy )
	{	if( img==null )	return	img;
		if( cx<0 )		cx = 99999;
		if( cy<0 )		cy = 99999 ;
		double	ax = img.getWidth (null);
		double	ay = img.getHeight(null);
		double	tx = (double) cx / (double) ax;
		double	ty = (double) cy / (double) ay;
		if( tx<1 || ty<1 )
		{	if( tx>ty ) img	= img.getScaledInstance( -1, cy, Image.SCALE_SMOOTH );
			else        img	= img.getScaledInstance( cx, -1, Image.SCALE_SMOOTH );
		}
		return	img;
	}
	public void setMax ( int larg, int haut )
	{	this. lMax	= larg;
		this. hMax	= haut;
	}
	@Override public boolean isValid()		{ return true;              }	// image jamais invalide...
	@Override public boolean isEmpty()		{ return image == null;     }
	@Override public boolean equals( Object o ){ return this == o; }
	public  boolean	isCharge()				{ return charge; }
	public  void	setCharge( boolean ch )	{ charge = ch;   }
}
