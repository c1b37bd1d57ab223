/*
 * Reads a domain's statistics from the server. execute sends a statistics request over the
 * inherited session and keeps the reply's statistics for getStatistics, which returns null until a
 * run succeeds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the statistics of a domain.
 */
public class StatisticsProvider extends ManagementOperation {

    private final String domainName;
    private Statistics statistics;

    public StatisticsProvider(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetStatisticsMsg.createOutgoing(getSession(), domainName));
        // A reply of any other type, such as an error reply, is thrown as a ManagerException
        // holding the reply's text, and statistics keeps its earlier value. StatisticsTask, by
        // contrast, casts the reply without this type check.
        if (!(reply instanceof StatisticsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        statistics = ((StatisticsMsg) reply).getStatistics();
    }

    public Statistics getStatistics() {
        return statistics;
    }

}
