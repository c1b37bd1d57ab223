/*
 * Long task that asks the server for a given number of a domain's log lines through a
 * ManagementOperation and keeps the text of the LogMsg reply for getResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Long task that reads the last lines of a domain's log from the server.
 */
final class ValueRequestTask extends ServiceLongTask {

    public ValueRequestTask(EventContext context, String domainName, int lines) {
        super(context, "", new LogOperation(context, domainName, lines));
    }

    public ValueRequestTask startAndWait() throws Throwable {
        start();
        assertSuccess();
        // Returning the task lets a caller chain getResult after the wait.
        return this;
    }

    /** The log's lines read. */
    public String getResult() {
        // worker is the operation passed to the super constructor; until execute stores a reply,
        // this gives null.
        return ((LogOperation) worker).log;
    }

    /** Reads the log's lines. */
    private static final class LogOperation extends ManagementOperation {
        private final String domainName;
        private final int lines;
        /**
         * volatile because execute writes it and getResult may read it from another thread.
         */
        private volatile String log;

        LogOperation(EventContext context, String domainName, int lines) {
            super(context);
            Assert.notNull(domainName);
            this.domainName = domainName;
            this.lines = lines;
        }

        @Override
        protected void execute() throws Exception {
            ManagerMsg reply = request(GetLogMsg.createOutgoing(getSession(), domainName, lines));
            if (!(reply instanceof LogMsg)) {
                // Any reply other than a LogMsg becomes a ManagerException carrying the reply's
                // text, or "null" if there was no reply.
                throw new ManagerException(String.valueOf(reply));
            }
            log = ((LogMsg) reply).getLog();
        }
    }
}
