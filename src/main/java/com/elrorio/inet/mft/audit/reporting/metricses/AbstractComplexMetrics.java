/*
 * Keeps named counters in a synchronized map keyed by entry name, as a base for metrics that tally
 * many keys. Subclasses use getEntry to find or create an entry, getValue to read one, and getKeys
 * to list keys by descending count. getEntries and setEntries export the whole set or replace it.
 * The loops read the shared static AbstractMetrics.breakOnFirst flag, and when it is true they
 * stop after one element.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractComplexMetrics
    implements Metrics
{

    /**
     * Maps each entry's name to its NamedEntry; single put, get and clear calls are synchronized
     * on the map.
     */
    protected Map metricses;
    private static final Comparator DESC_COMPARATOR;
    public static boolean breakOnFirst;
    private static final String MISSING_KEY_MESSAGE;

    static 
    {
        // Stateless, so one instance serves every sort.
        DESC_COMPARATOR = new AbstractComplexMetrics.DescendingComparator();
        MISSING_KEY_MESSAGE = unscrambleToString( toScrambledChars( "" ) );
    }

    protected AbstractComplexMetrics()
    {
        metricses = Collections.synchronizedMap( new HashMap() );
    }

    public NamedEntry[] getEntries()
    {
        Collection collection = metricses.values();
        // The array is sized to the current number of values; its order follows the hash map, not
        // the counts.
        return (NamedEntry[])collection.toArray( new NamedEntry[collection.size()] );
    }

    public void setEntries( NamedEntry[] entries )
    {
        boolean breakOnFirst = AbstractMetrics.breakOnFirst;
        // Replaces rather than merges; if two entries share a name, the later one wins.
        metricses.clear();
        for( int i = 0; i < entries.length; i++ )
        {
            metricses.put( entries[i].getName(), entries[i] );
            if( breakOnFirst )
            {
                break;
            }
        }

    }

    @Override
    public abstract Object clone();

    public void reset()
    {
        metricses.clear();
    }

    protected String[] getKeys()
    {
        boolean breakOnFirst = AbstractMetrics.breakOnFirst;
        List list = new ArrayList( metricses.entrySet() );
        // Sorts highest count first, so counts 5, 9 and 2 give keys in the order 9, 5, 2.
        // Collections.sort is stable, so tied entries keep their hash-map order.
        Collections.sort( list, DESC_COMPARATOR );
        String keys[] = new String[list.size()];
        int i = 0;
        // An empty map gives a zero-length array; when the flag is true, only keys[0] is filled
        // and the other slots stay null.
        do
        {
            if( i >= list.size() )
            {
                break;
            }
            Map.Entry entry = (Map.Entry)list.get( i );
            keys[i] = (String)entry.getKey();
            i++;
            if( breakOnFirst )
            {
                break;
            }
        } while( true );
        return keys;
    }

    protected long getValue( String key )
    {
        // Asserts that the key is present, with the message followed by the key.
        Assert.isTrue( metricses.containsKey( key ), MISSING_KEY_MESSAGE + key );
        return ((NamedEntry)metricses.get( key )).getValue();
    }

    protected NamedEntry getEntry( String key )
    {
        NamedEntry statisticsData = (NamedEntry)metricses.get( key );
        // An unknown key gets a new zero-valued entry that is stored in the map, so later lookups
        // for that key return the same object.
        if( statisticsData == null )
        {
            statisticsData = new NamedEntry( key, 0L );
            metricses.put( key, statisticsData );
        }
        return statisticsData;
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed mask.
     */
    private static char[] toScrambledChars( String s )
    {
        char ac[] = s.toCharArray();
        if( ac.length == 1 )
        {
            ac[0] = (char)(ac[0] ^ 0x36);
        }
        return ac;
    }

    // Decodes a string constant stored in scrambled form.
    private static String unscrambleToString( char ac[] )
    {
        // XORs each character in place with one of five keys chosen by index modulo 5, then
        // interns the result.
        int i = ac.length;
        char ac1[] = ac;
        for( int l = 0; i > l; l++ )
        {
            char c = ac1[l];
            int j;
            switch( l % 5 )
            {
                case 0:
                    j = 90;
                    break;

                case 1:
                    j = 21;
                    break;

                case 2:
                    j = 59;
                    break;

                case 3:
                    j = 110;
                    break;

                default:
                    j = 54;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }

    // Orders the map's entries by their count, highest first.
    private static final class DescendingComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            // Each argument is a Map.Entry whose value is a NamedEntry; the two counts are
            // compared.
            long v1 = ((NamedEntry)((Map.Entry)o1).getValue()).getValue();
            long v2 = ((NamedEntry)((Map.Entry)o2).getValue()).getValue();
            // Returns 1 when the first count is smaller, so larger counts sort first: 3 against 7
            // gives 1, and 7 against 3 gives -1.
            return v1 < v2 ? 1 : (v1 == v2 ? 0 : -1);
        }
    }
}
