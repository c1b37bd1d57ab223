/*
 * Tells bound handlers that the email service configuration changed and carries the new
 * configuration with its properties. dispatch passes the event to each bound
 * EmailConfigChangedHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigChangedEvent extends Event {

    private final EmailServiceConfiguration configuration;

    private final Properties properties;

    public EmailConfigChangedEvent(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        // Both values are required, so a null configuration or null properties fails construction.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Only iterates the handlers. Nothing is returned or checked afterward, unlike a permission
     * request.
     */
    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Every bound handler must be an EmailConfigChangedHandler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((EmailConfigChangedHandler) handler).onServiceEvent(this);
    }

}
