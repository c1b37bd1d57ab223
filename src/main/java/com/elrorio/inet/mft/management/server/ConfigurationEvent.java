/*
 * Gathers default configurations: dispatch runs the bound handlers, each of which adds its own
 * through addConfiguration, and the caller then reads them with getConfigurations.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/** Collects the default configuration of each service that has one. */
public class ConfigurationEvent extends Event {

    private final List<Configuration> configurations = new ArrayList<Configuration>();

    public ConfigurationEvent(EventContext context) {
        super(context);
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public Configuration[] getConfigurations() {
        // Builds a new array on each call, in the order the handlers added them; duplicates are
        // kept.
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound to this event must implement ConfigRequestHandler, or this cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ConfigRequestHandler) handler).onConfigRequest(this);
    }
}
