/*
 * Reads the web configuration and two companion values from one WebConfigurationMsg reply:
 * settings holds the reply's login resources and options holds its logo bytes. All three fields
 * are set together, and only after the reply passes the type check. After a failed run they still
 * hold whatever an earlier successful run left.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.util.TaggedProperties;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the server's web configuration with its login resources and logo.
 */
public class ConfigurationRequest extends ManagementOperation {

    private WebConfiguration configuration;
    private TaggedProperties[] settings;
    /**
     * Holds the logo bytes from getLogo; getOptions hands out this array itself, not a copy.
     */
    private byte[] options;

    public ConfigurationRequest(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetWebConfigurationMsg.createOutgoing(getSession()));
        if (!(reply instanceof WebConfigurationMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        WebConfigurationMsg msg = (WebConfigurationMsg) reply;
        configuration = msg.getConfiguration();
        settings = msg.getLoginResources();
        options = msg.getLogo();
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getSettings() {
        return settings;
    }

    public byte[] getOptions() {
        return options;
    }

}
