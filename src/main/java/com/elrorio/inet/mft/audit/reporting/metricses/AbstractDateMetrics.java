/*
 * Adds upload and download byte totals into fixed slots within a repeating period, and counts the
 * distinct periods seen so that per-period averages can be computed. Subclasses choose the number
 * of slots in the constructor, how a period range is built around a date, and which slot a date
 * maps to. update records the record's period first and then adds its bytes. reset empties the
 * period list, zeroes the counter and clears both arrays.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractDateMetrics
    implements Metrics
{

    /**
     * Compared case-insensitively against the record's content type in update.
     */
    public static final String UPLOAD_KEY;
    public static final String DOWNLOAD_KEY;
    /**
     * Number of slots; both the uploads and downloads arrays have this length.
     */
    protected int innerPeriods;
    protected double uploads[];
    protected double downloads[];
    /**
     * Range objects for the periods seen so far, searched in order by updatePeriods.
     */
    protected List periods;
    /**
     * Number of periods added by updatePeriods; it is the divisor in getAverageValues.
     */
    protected int counter;
    private static final String NEGATIVE_PERIODS_MESSAGE;

    static 
    {
        UPLOAD_KEY = unscrambleToString( toScrambledChars( "" ) );
        DOWNLOAD_KEY = unscrambleToString( toScrambledChars( "" ) );
        NEGATIVE_PERIODS_MESSAGE = unscrambleToString( toScrambledChars( "" ) );
    }

    protected AbstractDateMetrics( int periods )
    {
        // Negative counts fail the assertion; zero gives empty arrays.
        Assert.greaterOrEqual( periods, 0L, NEGATIVE_PERIODS_MESSAGE );
        innerPeriods = periods;
        uploads = new double[innerPeriods];
        downloads = new double[innerPeriods];
        this.periods = new ArrayList();
    }

    public int getInnerPeriods()
    {
        return innerPeriods;
    }

    public double[] getUploads()
    {
        return uploads;
    }

    /**
     * Replaces the array reference; its length is not checked against innerPeriods.
     */
    public void setUploads( double[] uploads )
    {
        this.uploads = uploads;
    }

    public double[] getDownloads()
    {
        return downloads;
    }

    public void setDownloads( double[] downloads )
    {
        this.downloads = downloads;
    }

    public double[] getAverageUploads()
    {
        return getAverageValues( uploads );
    }

    public double[] getAverageDownloads()
    {
        return getAverageValues( downloads );
    }

    public int getCounter()
    {
        return counter;
    }

    public void setCounter( int counter )
    {
        this.counter = counter;
    }

    @Override
    public abstract Object clone();

    public void update( Report report, TransferRecord record )
    {
        Date startDate = record.getStartDate();
        updatePeriods( startDate );
        String contentType = record.getContentType();
        // The subclass must return a value from 0 to innerPeriods - 1; any other index throws
        // ArrayIndexOutOfBoundsException on the array write.
        int valueIndex = getValueIndex( startDate );
        // A byte count of -1 is skipped, so such a record adds nothing.
        if( UPLOAD_KEY.equalsIgnoreCase( contentType ) && -1L != record.getBytesSent() )
        {
            uploads[valueIndex] += (double)record.getBytesSent();
            // With the flag false, an upload record returns here and never reaches the download
            // check; with the flag true, it falls through.
            if( !AbstractMetrics.breakOnFirst )
            {
                return;
            }
        }
        if( DOWNLOAD_KEY.equalsIgnoreCase( contentType ) && -1L != record.getBytesReceived() )
        {
            downloads[valueIndex] += (double)record.getBytesReceived();
        }
    }

    public void reset()
    {
        periods.clear();
        counter = 0;
        // Both arrays keep their length and are zeroed in place.
        Arrays.fill( uploads, 0.0D );
        Arrays.fill( downloads, 0.0D );
    }

    @Override
    public String toString()
    {
        return getName();
    }

    protected void updatePeriods( Date date )
    {
        boolean flag = AbstractMetrics.breakOnFirst;
        // Returns as soon as a known period contains the date; when the flag is true, only the
        // first range is checked.
        for( int i = 0; i < periods.size(); i++ )
        {
            Range range = (Range)periods.get( i );
            if( range.includes( date ) )
            {
                return;
            }
            if( flag )
            {
                break;
            }
        }

        // A date that fits no known period gets a new one. With monthly ranges, two January
        // records and one February record give a counter of 2.
        Range period = createNewPeriod( date );
        periods.add( period );
        counter++;
    }

    protected abstract Range createNewPeriod( Date date );

    protected abstract int getValueIndex( Date date );

    protected double[] getAverageValues( double values[] )
    {
        boolean breakOnFirst = AbstractMetrics.breakOnFirst;
        double[] average = new double[values.length];
        // With no periods counted, the method returns all zeros, so no slot becomes NaN or
        // infinite.
        if( counter == 0 )
        {
            return average;
        }
        for( int i = 0; i < average.length; i++ )
        {
            // A slot total of 3000 bytes over 3 periods gives 1000.
            average[i] = values[i] / counter;
            if( breakOnFirst )
            {
                break;
            }
        }

        return average;
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed mask.
     */
    private static char[] toScrambledChars( String s )
    {
        char ac[] = s.toCharArray();
        if( ac.length == 1 )
        {
            ac[0] = (char)(ac[0] ^ 0x37);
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
                    j = 14;
                    break;

                case 1:
                    j = 18;
                    break;

                case 2:
                    j = 78;
                    break;

                case 3:
                    j = 10;
                    break;

                default:
                    j = 55;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }
}
