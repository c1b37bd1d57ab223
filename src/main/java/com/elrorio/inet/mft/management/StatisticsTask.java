package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the statistics of a domain of the server over the client's session with the server.
 */
public class StatisticsTask extends ManagementOperation {

    private final String domainName;
    private Statistics result;

    public StatisticsTask(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first so a failed run leaves null instead of the previous run's statistics.
        result = null;
        setSession(new ServerSessionProvider(eventContext).process().getSession());
        // The reply is cast without a check, so a reply of another type throws ClassCastException
        // rather than ManagerException.
        result = ((StatisticsMsg) request(GetStatisticsMsg.createOutgoing(getSession(), domainName))).getStatistics();
    }

    /** The statistics read; null when the run failed. */
    public Statistics getResult() {
        return result;
    }
}
