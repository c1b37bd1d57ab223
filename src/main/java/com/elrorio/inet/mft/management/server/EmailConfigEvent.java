/*
 * Event that gathers an email service configuration and its properties from registered handlers. A
 * caller builds it with an EventContext and calls dispatch, which passes it to each bound handler
 * as an EmailConfigEventHandler. A handler answers by calling configure, which stores both
 * non-null values and marks the event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigEvent extends Event {

    private EmailServiceConfiguration configuration;

    private Properties properties;

    public EmailConfigEvent(EventContext eventContext) {
        super(eventContext);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void configure(EmailServiceConfiguration configuration, Properties properties) {
        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(properties);
        this.properties = properties;
        setHandled();
    }

    public EmailConfigEvent dispatch() {
        iterateHandlers();
        // Runs only after every handler has been visited, and checks the handled flag that
        // configure sets.
        assertHandled();
        return this;
    }

    /**
     * The cast requires every handler bound for this event to be an EmailConfigEventHandler; any
     * other handler type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmailConfigEventHandler) eventHandler).handleServiceEvent(this);
    }

}
