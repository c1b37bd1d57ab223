/*
 * Specialises the date metrics to hours of the day: 24 slots, with each period a calendar day from
 * DateRange.getDay. Each hour's average is its total divided by the number of distinct days seen.
 * clone copies the period list, the counter and both arrays into a fresh instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class HourlyStatistics extends AbstractDateMetrics
{

    private static final String NAME;
    private static final int HOURS_PER_DAY = 24;

    public HourlyStatistics()
    {
        super( 24 );
    }

    public String getName()
    {
        return NAME;
    }

    @Override
    public Object clone()
    {
        // The new instance gets its own arrays with the values copied in; the list is new, but it
        // holds the same Range objects.
        HourlyStatistics hourlyStatistics = new HourlyStatistics();
        hourlyStatistics.periods.addAll( periods );
        hourlyStatistics.counter = counter;
        System.arraycopy( uploads, 0, hourlyStatistics.uploads, 0, hourlyStatistics.uploads.length );
        System.arraycopy( downloads, 0, hourlyStatistics.downloads, 0, hourlyStatistics.downloads.length );
        return hourlyStatistics;
    }

    @Override
    protected Range createNewPeriod( Date startDate )
    {
        return DateRange.getDay( startDate );
    }

    @Override
    protected int getValueIndex( Date startDate )
    {
        // Used as the slot index without shifting, so the hour value must fall in 0 to 23 to fit
        // the 24 slots.
        return DateTools.getHour( startDate );
    }

    static 
    {
        // Runs once when the class loads.
        NAME = unscrambleToString( toScrambledChars( "" ) );
    }

    private static char[] toScrambledChars( String s )
    {
        // Only a one-character string is changed, by XOR with a fixed mask.
        char ac[] = s.toCharArray();
        if( ac.length == 1 )
        {
            ac[0] = (char)(ac[0] ^ 0x18);
        }
        return ac;
    }

    // Decodes a string constant stored in scrambled form.
    private static String unscrambleToString( char ac[] )
    {
        // XORs in place with five keys chosen by index modulo 5, then interns the result.
        int i = ac.length;
        char ac1[] = ac;
        for( int l = 0; i > l; l++ )
        {
            char c = ac1[l];
            int j;
            switch( l % 5 )
            {
                case 0:
                    j = 106;
                    break;

                case 1:
                    j = 51;
                    break;

                case 2:
                    j = 71;
                    break;

                case 3:
                    j = 9;
                    break;

                default:
                    j = 24;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }
}
