package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

/**
 * The event type that represents requests for audit records,
 * used with optional date range parameters.
 *
 */
public class LogRangeEvent extends Event {

    private final Date start;
    private final Date end;
    private AuditRecordSource result;

    /**
     * Create a Log Range event with optional date range parameters
     * for filtering records.
     *
     * @param context the context of this event
     * @param start the optional start date of log records in the range.
     *              The value of <code>null</code> can be used for no start limit
     * @param end the optional end date of log records in the range
     *            The value of <code>null</code> can be used for no end limit
     */
    public LogRangeEvent(EventContext context, Date start, Date end) {
        super(context);
        this.start = start;
        this.end = end;
    }

    /**
     * Use this method for retrieving optional start date to be used
     * for filtering log records to be returned by {@link #getResult() getResult()} method.<BR>
     *
     * @return the optional start date of log records in the range.
     * The value of <code>null</code> means that there is no start limit
     */
    public Date getStart() {
        return start;
    }

    /**
     * Use this method for retrieving optional end date to be used
     * for filtering log records to be returned by {@link #getResult() getResult()} method.<BR>
     *
     * @return the optional end date of log records in the range.
     * The value of <code>null</code> means that there is no end limit
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Use this method for retrieving the filtered result.
     * @return the found result records as the {@link AuditRecordSource} object
     */
    public AuditRecordSource getResult() {
        return result;
    }

    /**
     * Use this method to set filtered result. The passed instance of <code>queryResult</code>
     * should contain the filtered result records that fit the date range specified in this event.
     *
     * @param queryResult the result Records
     */
    public void setResult(AuditRecordSource queryResult) {
        Assert.notNull(queryResult);
        this.result = queryResult;
        setHandled();
    }

    public LogRangeEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    // Implementing Event.accept(EventHandler)
    protected void accept(EventHandler handler) {
        ((LogRangeListener)handler).onLogRange(this);
    }
}
