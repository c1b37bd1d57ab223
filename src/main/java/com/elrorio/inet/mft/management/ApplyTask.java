/*
 * Sends the configuration and the substitution string to the server in one SyncServerStateMsg. The
 * run succeeds only when the server answers with an OkMsg; requestOk turns an error reply, or any
 * other reply, into a ManagerException.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server take over a manager configuration, the substitution replacing the server's own address in it.
 */
public class ApplyTask extends ManagementOperation {

    private final ManagerConfiguration configuration;
    private final String substitution;

    public ApplyTask(EventContext eventContext, ManagerConfiguration configuration, String substitution) {
        super(eventContext);
        // Both arguments are required at construction, so a null never reaches the outgoing
        // message.
        Assert.notNull(configuration);
        Assert.notNull(substitution);
        this.configuration = configuration;
        this.substitution = substitution;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(SyncServerStateMsg.createOutgoing(getSession(), configuration, substitution));
    }

}
