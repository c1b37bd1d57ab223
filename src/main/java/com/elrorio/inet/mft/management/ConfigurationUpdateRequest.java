/*
 * Sends the web configuration, the login-resource settings and the logo bytes to the server in one
 * SetWebConfigurationMsg and requires an OkMsg back. Only configuration must be non-null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.util.TaggedProperties;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores the web configuration, its login resources and logo on the server.
 */
public class ConfigurationUpdateRequest extends ManagementOperation {

    private final WebConfiguration configuration;
    private final TaggedProperties[] settings;
    private final byte[] options;

    public ConfigurationUpdateRequest(EventContext eventContext, WebConfiguration configuration,
                                      TaggedProperties[] settings, byte[] options) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
        // settings and options get no null check and are forwarded unchanged, null included.
        this.settings = settings;
        this.options = options;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(SetWebConfigurationMsg.createOutgoing(getSession(), configuration, settings, options));
    }

}
