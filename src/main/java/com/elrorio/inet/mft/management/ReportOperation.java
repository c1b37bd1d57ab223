/*
 * Fetches a domain's reports from the server's manager. execute sends a reports request over the
 * inherited session and keeps the reply's array for getReports. Until a run succeeds, getReports
 * returns null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the reports of a domain.
 */
public class ReportOperation extends ManagementOperation {

    private final String domainName;
    private Report[] reports;

    public ReportOperation(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetReportsMsg.createOutgoing(getSession(), domainName));
        // Any other reply, such as an error reply, ends the run with a ManagerException that
        // carries the reply's text. In that case reports keeps its earlier value.
        if (!(reply instanceof ReportsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        reports = ((ReportsMsg) reply).getReports();
    }

    public Report[] getReports() {
        return reports;
    }

}
