/*
 * Sends a Report for a domain to the server in a StoreReportMsg and succeeds only when the reply
 * is an OkMsg. The report object goes out as given.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a report of a domain on the server.
 */
public class ReportGenerationOperation extends ManagementOperation {

    private final String domainName;
    private final Report report;

    public ReportGenerationOperation(EventContext eventContext, String domainName, Report report) {
        super(eventContext);
        Assert.notNull(domainName);
        // The domain name and the report are both required for the operation to be built.
        Assert.notNull(report);
        this.domainName = domainName;
        this.report = report;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreReportMsg.createOutgoing(getSession(), domainName, report));
    }

}
