package com.telvalia.lib.util;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LCompare
{
    /**
     * Returns the larger of the two values (a lower bound), the smaller for plafond.
     */
    public static <T> T plancher( Comparable<T> val1, Comparable<T> val2 )
    {
        return val1.compareTo((T) val2) > 0 ? (T)val1 : (T)val2;
    }
    
    public static <T> T plafond( Comparable<T> val1, Comparable<T> val2 )
    {
        return val1.compareTo((T) val2) < 0 ? (T)val1 : (T)val2;
    }
    
    public static <T> T bornes( Comparable<T> min, Comparable<T> value, Comparable<T> max )
    {
        if( value.compareTo((T) min) < 0 )
            return (T) min;
        
        if( value.compareTo((T) max) > 0 )
            return (T) max;
        
        return (T) value;
    }
    
    public static <T> boolean isCreneau( Comparable<T> min, Comparable<T> value, Comparable<T> max )
    {
        return  min.compareTo((T) value) <= 0 && value.compareTo((T) max) <= 0;
    }
        
    // Autres compare
    public static int indexOfSubArray( byte[] array, byte[] sub, int idx )
    {
        if( array == null || sub == null || sub.length == 0 )
            return -1;

        // Last start index at which sub still fits; negative when sub is longer, so the loop never
        // runs.
        int compSize = array.length - sub.length + 1;
        
        for( int i=idx; i<compSize; i++ )
        {
            if( array[i] == sub[0] )
            {
                int j = 1;
                // i+j stays within array because i < compSize.
                while( j<sub.length && array[i+j] == sub[j] )
                    ++j;
                
                if( j >= sub.length )
                    return i;
            }
        }
        
        return -1;
    }

    // Comparaison d'un enregistrement avec des jokers (?)
    // rech peut être plus courte que enreg.
    public static boolean compareJokerIn( final String enreg, final String rech )
    {
        if( enreg == null || rech == null )
            return false;
        
        // Substring search: '?' in rech matches any character, comparison ignores accents and
        // case.
        for( int i=0; i<=enreg.length()-rech.length(); i++ )
        {
            int j = 0;
            // Car rech peut être plus court que enreg
            for( ; j < rech.length(); j++ )
            {
                char c = rech.charAt(j);
                if( c != '?' && normalizeChar( c ) != normalizeChar( enreg.charAt( i+j ) ) )
                    break;
            }
            
            // On a vérifié tous les caractères de rech ?
            if( j >= rech.length() )
                return true;
        }
        
        return false;
    }
    
    // Comparaison malgré les séparateurs  (, .,-)
    // et le case insensitive.
    // Ex: rech=ST3 compare à Le Mée Sur SEine 1/2/3/4/5
    private static final String PATTERN_SEPARATORS = "[ .,\\-/]";
    private static Pattern patSep = null;
    public static boolean compareJokerSeparator( final String enreg, final String rech )
    {
        if( enreg == null || rech == null )
            return false;
        
        // Compiled lazily on first use and shared; not guarded against concurrent first calls.
        if( patSep == null )
            patSep = Pattern.compile( PATTERN_SEPARATORS );
        
        // Supprime tous TOUS les séparateurs ou . ( , - / ).
        Matcher matEnr = patSep.matcher( enreg );
        Matcher matRch = patSep.matcher( rech );
        return compareJokerIn( matEnr.replaceAll( "" ), matRch.replaceAll( "" ) );
    }
    
    // Comparaison de mot partiels assemblés.
    // Ex: rech=Mée 34 compare à Le Mée Sur Seine 14 ?
    public static boolean compareJokerMulti( final String enreg, final String rech )
    {
        if( enreg == null || rech == null )
            return false;
        
        // Extrait les différentes chaines à comparer.
        String[] sepRech = rech.split( PATTERN_SEPARATORS );
        // split of an empty string yields one empty element, so this branch only applies to
        // separator-only input.
        if( sepRech.length == 0 ) // rech est vide.
            return true;
        else
        if( sepRech.length == 1 )
            return compareJokerSeparator( enreg, sepRech[0] );
        
        // enreg : sépare cette fois, il sera plus facile de parcourir pour trouver les mots.
        String[] sepEnreg = enreg.split( PATTERN_SEPARATORS );
        int lastIdx = -1; // Dernier mot de enreg ayant été validé pour comparer un autre de rech
        
        for( String r : sepRech )
        {
            // Ignore les chaines vides.
            if( r.isEmpty() )
                continue;
            
            // Words of rech must match in order, each in a later word of enreg than the previous
            // match.
            int i = lastIdx+1; // Car on dejà comparé lastIdx.
            for( ; i < sepEnreg.length; i++ )
            {
                if( compareJokerIn( sepEnreg[i], r ) )
                {
                    lastIdx = i;
                    break;
                }
            }
            
            // On est arrivé au bout de enreg.
            if( i >= sepEnreg.length )
                return false;
        }
        
        return true;
    }
    // --------------------------------------------------------------------------------
    public static String normalizeString( final String str )
    {
        return Normalizer.normalize( str, Normalizer.Form.NFD ).replaceAll( "[\u0300-\u036F]", "" );
    }
    
    public static char normalizeChar( char c )
    {
        // Only non-ASCII chars are decomposed; the first char after NFD is the base letter without
        // accent.
        if( c > 127 )
            c = Normalizer.normalize( String.valueOf(c), Normalizer.Form.NFD ).charAt( 0 );

        return Character.toUpperCase( c );
    }
}
