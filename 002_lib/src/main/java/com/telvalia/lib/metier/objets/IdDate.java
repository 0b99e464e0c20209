/*
 * Pairs an integer id with a Date and orders such pairs by id alone, ignoring the date.
 */
package com.telvalia.lib.metier.objets;

import java.util.Comparator;
import java.util.Date;

public class IdDate implements Comparator<IdDate>
{	public int	id;
	public Date	date;
	public IdDate( int i, Date d )
	{	id	= i;
		date= d;
	}
	@Override public int compare( IdDate o1, IdDate o2 )
	{	return	o1.id - o2.id;
	}
}
