/*
 * Fetches the server's default service configurations with one GetDefaultConfigurationsMsg over
 * the operation's session. An error reply throws in request, and any reply other than a
 * DefaultConfigurationsMsg throws here. Only a matching reply sets configurations.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the server's default service configurations.
 */
public class ConfigurationsRequest extends ManagementOperation {

    /**
     * Null before the first successful run; kept unchanged when a later run fails.
     */
    private Configuration[] configurations;

    public ConfigurationsRequest(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetDefaultConfigurationsMsg.createOutgoing(getSession()));
        // For example, a stray OkMsg reply ends here as a ManagerException whose message is that
        // reply's string form.
        if (!(reply instanceof DefaultConfigurationsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        configurations = ((DefaultConfigurationsMsg) reply).getConfigurations();
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

}
