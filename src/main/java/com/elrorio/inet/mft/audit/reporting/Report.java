/*
 * Describes one audit report: its name, date range, user filter and metrics array, plus progress
 * and an error message. ReportTask copies it to produce snapshots. The accepts method decides
 * which transfer records feed the metrics. Two reports are equal when their names are equal, so
 * the name acts as the identity key.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class Report {
    /**
     * A zero-length array has no elements to change, so one instance serves as the default for
     * every report.
     */
    private static final Metrics[] DEFAULT_METRICS = new Metrics[0];
    private String name;
    private Date date;
    private String description;
    private Date startDate;
    private Date endDate;
    private String username;
    /**
     * The getter and setter each return or store a fresh array; the Metrics objects inside are
     * still shared because clone copies the array shallowly.
     */
    private Metrics[] metricses;
    /**
     * Kept within 0 to 100 by the setter; the no-argument constructor starts it at 0.
     */
    private int completenessPercents;
    private String errorMessage;
    public static boolean debugFlag;
    private static final String rangeMessage = xorDecode(toXorChars(""));

    /**
     * Empty strings are used rather than null, so the notNull-checked fields never start null;
     * null start or end dates mean an unbounded range.
     */
    public Report() {
        name = "";
        date = new Date();
        description = "";
        startDate = null;
        endDate = null;
        username = "";
        metricses = DEFAULT_METRICS;
        completenessPercents = 0;
        errorMessage = "";
    }

    /**
     * Strings and dates are shared by reference, while the metrics array is cloned through
     * getMetricses.
     */
    public Report(Report another) {
        boolean bool = debugFlag;
        name = another.name;
        date = another.date;
        description = another.description;
        startDate = another.startDate;
        endDate = another.endDate;
        username = another.username;
        metricses = another.getMetricses();
        completenessPercents = another.getCompletenessPercents();
        errorMessage = another.getErrorMessage();
        if (bool)
            Event.flagCount++;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns a copy so callers cannot change the stored date; setDate copies too and fails on
     * null.
     */
    public Date getDate() {
        return new Date(date.getTime());
    }

    public void setDate(Date date) {
        this.date = new Date(date.getTime());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stored without copying, unlike date; null leaves this side of the range open.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Unlike the other string setters there is no null check; acceptsUsername treats any value
     * that isValidString rejects as "match everyone".
     */
    public void setUsername(final String username) {
        this.username = username;
    }

    public Metrics[] getMetricses() {
        return metricses.clone();
    }

    public void setMetricses(Metrics[] metricses) {
        this.metricses = metricses.clone();
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
        {
            // For example, 101 or -1 is rejected by Assert before the field changes.
            Assert.inRangeInclusive((long) completenessPercents, 0L, 100L, rangeMessage);
            this.completenessPercents = completenessPercents;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        Assert.notNull(errorMessage);
        this.errorMessage = errorMessage;
    }

    /**
     * The username filter is tested against the record's remote path, and the date filter against
     * the record's start date; both must pass.
     */
    public boolean accepts(TransferRecord record) {
        return acceptsUsername(record.getRemotePath()) && (acceptsDate(record.getStartDate()));
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        final Report report = (Report) obj;
        // Only the name is compared, so reports differing in any other field are still equal;
        // hashCode agrees.
        return name.equals(report.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    private boolean acceptsUsername(String username) {
        {
            // With no valid username set, every record passes; otherwise the match must be exact
            // and case-sensitive.
            if (StringTools.isValidString(this.username))
                return (this.username.equals(username));
            return true;
        }
    }

    private boolean acceptsDate(Date date) {
        // A record with a null start date throws here.
        final long time = date.getTime();
        // Both bounds are inclusive: with start=10 and end=20 ms, time 10 and time 20 pass and
        // time 21 fails; a null bound never rejects.
        if ((startDate == null) || (startDate.getTime() <= time))
            return (endDate == null) || (time <= endDate.getTime());
        return false;
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ')';
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            final char key;
            switch (i % 5) {
                case 0:
                    key = 'x';
                    break;
                case 1:
                    key = '\007';
                    break;
                case 2:
                    key = 'F';
                    break;
                case 3:
                    key = '(';
                    break;
                default:
                    key = ')';
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
