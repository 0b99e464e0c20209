package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LDate;

import java.util.Date;

/*

CREATE TABLE `FERJOUR` (
  `idJou` int(10) NOT NULL AUTO_INCREMENT,
  `jour` timestamp NOT NULL,
  `fFer` int(10) NOT NULL,
  PRIMARY KEY (`idJou`)
) ENGINE=InnoDB DEFAULT CHARSET=latin1;

 */

/** Jour d'un planning des jours fériés */
public class FerieJour extends ObjetBaseId implements Comparable<FerieJour> {

    Date date;

    /**
     * The epoch (time 0) is used as the "no date" marker tested by isEmpty.
     */
    public FerieJour() {
        date = new Date();
        date.setTime( 0 );
    }

    public FerieJour( int id ) {
        this();
        setId( id );
    }


    public Date getDate() {
        return date;
    }

    /**
     * Keeps only the start of the day, so equals and compareTo work on whole days.
     */
    public void setDate( Date dt ) {
        date = LDate.startOfDay( dt );
    }

    @Override public boolean isValid() {
        final long minDate = 10957; // 00:00:00 UTC le 1er janvier 2000
        final long maxDate = 47481; // 00:00:00 UTC le 31 décembre 2099

        // Counts whole days since the epoch. For example, 946684800000 ms divided by 86400000
        // gives 10957.
        long jours = date.getTime() / 86400000;
        return minDate <= jours && jours <= maxDate;
    }

    @Override public boolean isEmpty() {
        return date.getTime() == 0;
    }

    @Override public boolean equals( Object o ) {
        if ( !( o instanceof FerieJour ) ) {
            return false;
        }
        // Compares the exact millisecond only; the id is ignored.
        return date.getTime() == ( (FerieJour)o ).getDate().getTime();
    }

    @Override public int compareTo( FerieJour fj ) {
        return date.compareTo( fj.date );
    }

}
