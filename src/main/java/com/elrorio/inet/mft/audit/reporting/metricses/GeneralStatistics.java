/*
 * Groups fourteen separate counter objects into one metric. Each record passed to update goes to
 * every counter, reset and clone apply to each counter in turn, and the getters and setters read
 * or write one counter's value. update and clone also touch two shared static values,
 * AbstractMetrics.breakOnFirst and Event.counter, which other metric classes read.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;

import java.util.Set;

public class GeneralStatistics
    implements Metrics
{

    /**
     * Set once in the static initializer and returned by getName and toString.
     */
    private static final String NAME;

    private TotalSessions totalSessions;
    private TotalUploads totalUploads;
    private TotalUniqueIps totalUniqueIps;
    private TotalDownloads totalDownloads;
    private TotalBytesUploaded totalBytesUploaded;
    private TotalBytesDownloaded totalBytesDownloaded;
    private TotalFileAttachmentsSent totalAttachmentsSent;
    private TotalFileAttachmentsReceived totalAttachmentsReceived;
    private TotalFileAttachmentBytesSent totalBytesAttachmentSent;
    private TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private TotalExternalUploads totalExternalUploads;
    private TotalExternalDownloads totalExternalDownloads;
    private TotalExternalBytesUploads totalExternalBytesUploaded;
    private TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * Every counter starts as a fresh object, so no field is null after construction.
     */
    public GeneralStatistics()
    {
        totalSessions = new TotalSessions();
        totalUploads = new TotalUploads();
        totalUniqueIps = new TotalUniqueIps();
        totalDownloads = new TotalDownloads();
        totalBytesUploaded = new TotalBytesUploaded();
        totalBytesDownloaded = new TotalBytesDownloaded();
        totalAttachmentsSent = new TotalFileAttachmentsSent();
        totalAttachmentsReceived = new TotalFileAttachmentsReceived();
        totalBytesAttachmentSent = new TotalFileAttachmentBytesSent();
        totalBytesAttachmentReceived = new TotalFileAttachmentBytesReceived();
        totalExternalUploads = new TotalExternalUploads();
        totalExternalDownloads = new TotalExternalDownloads();
        totalExternalBytesUploaded = new TotalExternalBytesUploads();
        totalExternalBytesDownloaded = new TotalExternalBytesDownloaded();
    }

    public String getName()
    {
        return NAME;
    }

    public long getTotalSessions()
    {
        return totalSessions.getValue();
    }

    /**
     * Writes into the existing counter object instead of replacing it; the other setters do the
     * same.
     */
    public void setTotalSessions( long totalSessions )
    {
        this.totalSessions.setValue( totalSessions );
    }

    /**
     * Read from the same TotalUniqueIps object that holds the set returned by getUniqueIps.
     */
    public long getTotalUniqueIps()
    {
        return totalUniqueIps.getValue();
    }

    public Set getUniqueIps()
    {
        return totalUniqueIps.getUniqueIps();
    }

    /**
     * Hands the set to the counter object that also backs getTotalUniqueIps.
     */
    public void setUniqueIps( Set ipSet )
    {
        totalUniqueIps.setUniqueIps( ipSet );
    }

    public long getTotalUploads()
    {
        return totalUploads.getValue();
    }

    public void setTotalUploads( long totalUploads )
    {
        this.totalUploads.setValue( totalUploads );
    }

    public long getTotalDownloads()
    {
        return totalDownloads.getValue();
    }

    public void setTotalDownloads( long totalDownloads )
    {
        this.totalDownloads.setValue( totalDownloads );
    }

    public long getTotalBytesUploaded()
    {
        return totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded( long totalBytesUploaded )
    {
        this.totalBytesUploaded.setValue( totalBytesUploaded );
    }

    public long getTotalBytesDownloaded()
    {
        return totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded( long totalBytesDownloaded )
    {
        this.totalBytesDownloaded.setValue( totalBytesDownloaded );
    }

    public long getTotalExternalUploads()
    {
        return totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads( long totalExternalUploads )
    {
        this.totalExternalUploads.setValue( totalExternalUploads );
    }

    public long getTotalExternalDownloads()
    {
        return totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads( long totalExternalDownloads )
    {
        this.totalExternalDownloads.setValue( totalExternalDownloads );
    }

    public long getTotalExternalBytesUploaded()
    {
        return totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded( long totalExternalBytesUploaded )
    {
        this.totalExternalBytesUploaded.setValue( totalExternalBytesUploaded );
    }

    public long getTotalExternalBytesDownloaded()
    {
        return totalExternalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded( long totalExternalBytesDownloaded )
    {
        this.totalExternalBytesDownloaded.setValue( totalExternalBytesDownloaded );
    }

    public long getTotalAttachmentsSent()
    {
        return totalAttachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent( long totalAttachmentsSent )
    {
        this.totalAttachmentsSent.setValue( totalAttachmentsSent );
    }

    public long getTotalAttachmentsReceived()
    {
        return totalAttachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived( long totalAttachmentsReceived )
    {
        this.totalAttachmentsReceived.setValue( totalAttachmentsReceived );
    }

    public long getTotalBytesAttachmentSent()
    {
        return totalBytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent( long totalBytesAttachmentSent )
    {
        this.totalBytesAttachmentSent.setValue( totalBytesAttachmentSent );
    }

    public long getTotalBytesAttachmentReceived()
    {
        return totalBytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived( long totalBytesAttachmentReceived )
    {
        this.totalBytesAttachmentReceived.setValue( totalBytesAttachmentReceived );
    }

    public void update( Report report, TransferRecord record )
    {
        // Captured before the counters run, so the toggle at the end is based on the flag's value
        // at entry.
        boolean breakOnFirst = AbstractMetrics.breakOnFirst;
        // Every counter receives the same report and record, each exactly once; this order differs
        // from the field order.
        totalSessions.update( report, record );
        totalUploads.update( report, record );
        totalUniqueIps.update( report, record );
        totalDownloads.update( report, record );
        totalBytesUploaded.update( report, record );
        totalBytesDownloaded.update( report, record );
        totalAttachmentsReceived.update( report, record );
        totalAttachmentsSent.update( report, record );
        totalBytesAttachmentReceived.update( report, record );
        totalBytesAttachmentSent.update( report, record );
        totalExternalBytesDownloaded.update( report, record );
        totalExternalBytesUploaded.update( report, record );
        totalExternalDownloads.update( report, record );
        totalExternalUploads.update( report, record );
        // When Event.counter is nonzero, the shared flag becomes the opposite of its value at
        // entry, so successive calls alternate it. For example, false becomes true on one call and
        // false again on the next. Every loop that reads AbstractMetrics.breakOnFirst sees the
        // change.
        if( Event.counter != 0 )
        {
            AbstractMetrics.breakOnFirst = !breakOnFirst;
        }
    }

    public void reset()
    {
        // Each counter is reset in place; the field references do not change.
        totalSessions.reset();
        totalUploads.reset();
        totalUniqueIps.reset();
        totalDownloads.reset();
        totalBytesUploaded.reset();
        totalBytesDownloaded.reset();
        totalAttachmentsReceived.reset();
        totalAttachmentsSent.reset();
        totalBytesAttachmentReceived.reset();
        totalBytesAttachmentSent.reset();
        totalExternalBytesDownloaded.reset();
        totalExternalBytesUploaded.reset();
        totalExternalDownloads.reset();
        totalExternalUploads.reset();
    }

    @Override
    public Object clone()
    {
        // Read before cloning, so a change made during the copy does not affect the increment
        // below.
        boolean flag = AbstractMetrics.breakOnFirst;
        // The fresh counters built by the constructor are replaced at once by clones of this
        // instance's counters, leaving this instance unchanged.
        GeneralStatistics generalStatistics = new GeneralStatistics();
        generalStatistics.totalSessions = (TotalSessions)totalSessions.clone();
        generalStatistics.totalUploads = (TotalUploads)totalUploads.clone();
        generalStatistics.totalUniqueIps = (TotalUniqueIps)totalUniqueIps.clone();
        generalStatistics.totalDownloads = (TotalDownloads)totalDownloads.clone();
        generalStatistics.totalBytesUploaded = (TotalBytesUploaded)totalBytesUploaded.clone();
        generalStatistics.totalBytesDownloaded = (TotalBytesDownloaded)totalBytesDownloaded.clone();
        generalStatistics.totalAttachmentsReceived = (TotalFileAttachmentsReceived)totalAttachmentsReceived.clone();
        generalStatistics.totalAttachmentsSent = (TotalFileAttachmentsSent)totalAttachmentsSent.clone();
        generalStatistics.totalBytesAttachmentReceived = (TotalFileAttachmentBytesReceived)totalBytesAttachmentReceived.clone();
        generalStatistics.totalBytesAttachmentSent = (TotalFileAttachmentBytesSent)totalBytesAttachmentSent.clone();
        generalStatistics.totalExternalBytesDownloaded = (TotalExternalBytesDownloaded)totalExternalBytesDownloaded.clone();
        generalStatistics.totalExternalBytesUploaded = (TotalExternalBytesUploads)totalExternalBytesUploaded.clone();
        generalStatistics.totalExternalDownloads = (TotalExternalDownloads)totalExternalDownloads.clone();
        generalStatistics.totalExternalUploads = (TotalExternalUploads)totalExternalUploads.clone();
        // Increments the shared Event.counter only when the flag was true; a nonzero counter lets
        // update toggle the flag.
        if( flag )
        {
            Event.counter++;
        }
        return generalStatistics;
    }

    @Override
    public String toString()
    {
        return getName();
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
            ac[0] = (char)(ac[0] ^ 0x53);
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
                    j = 52;
                    break;

                case 1:
                    j = 88;
                    break;

                case 2:
                    j = 4;
                    break;

                case 3:
                    j = 92;
                    break;

                default:
                    j = 83;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }
}
