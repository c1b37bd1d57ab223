/*
 * Specialises the date metrics to days of the month: 31 slots, with each period a calendar month
 * from DateRange.getMonth. Each day's average is its total divided by the number of distinct
 * months seen. clone copies the period list, the counter and both arrays into a fresh instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class DailyStatistics extends AbstractDateMetrics
{

    private static final String NAME;
    private static final int DAYS_PER_MONTH = 31;

    public DailyStatistics()
    {
        super( 31 );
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
        DailyStatistics dailyStatistics = new DailyStatistics();
        dailyStatistics.periods.addAll( periods );
        dailyStatistics.counter = counter;
        System.arraycopy( uploads, 0, dailyStatistics.uploads, 0, dailyStatistics.uploads.length );
        System.arraycopy( downloads, 0, dailyStatistics.downloads, 0, dailyStatistics.downloads.length );
        return dailyStatistics;
    }

    @Override
    protected Range createNewPeriod( Date startDate )
    {
        return DateRange.getMonth( startDate );
    }

    @Override
    protected int getValueIndex( Date startDate )
    {
        // Shifts the day value down by one to give the slot: 1 lands in slot 0 and 31 in slot 30,
        // the last of the 31 slots.
        return DateTools.getDay( startDate ) - 1;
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
            ac[0] = (char)(ac[0] ^ 0x44);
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
                    j = 62;
                    break;

                case 1:
                    j = 42;
                    break;

                case 2:
                    j = 26;
                    break;

                case 3:
                    j = 80;
                    break;

                default:
                    j = 68;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }
}
