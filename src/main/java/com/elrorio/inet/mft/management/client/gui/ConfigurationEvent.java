/*
 * Event that asks handlers to supply the client configuration. Each handler is passed to
 * localeChanged as a LocaleListener; a handler answers by calling setConfiguration, which also
 * marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConfigurationEvent extends Event {

    private ClientConfiguration configuration;


    public ConfigurationEvent(EventContext context) {
        super(context);
    }

    public ClientConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ClientConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        setHandled();
    }

    /**
     * Fails in assertHandled unless some handler called setConfiguration while the handlers were
     * iterated.
     */
    public ConfigurationEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        LocaleListener listener = (LocaleListener) handler;
        listener.localeChanged(this);
    }
}
