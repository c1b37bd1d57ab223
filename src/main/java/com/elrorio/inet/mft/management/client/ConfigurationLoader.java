package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the client's manager configuration (host, port, password) and the file that holds it.
 */
public class ConfigurationLoader extends Event {

    private ManagerConfiguration configuration;
    private String location;

    /**
     * Unlike ClientSettings, constructing does not fire the request; call load().
     */
    public ConfigurationLoader(EventContext context) {
        super(context);
    }

    /**
     * Both values are required; setting them marks the request handled.
     */
    public void setConfiguration(ManagerConfiguration configuration, String location) {
        Assert.notNull(configuration);
        Assert.notNull(location);
        this.configuration = configuration;
        this.location = location;
        setHandled();
    }

    /** Fires the request; throws a HandleException if no configuration could be read. */
    public ConfigurationLoader load() {
        // assertHandled throws when no handler set a configuration, e.g. when the file could not
        // be read.
        iterateHandlers();
        assertHandled();
        return this;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public String getLocation() {
        return location;
    }

    /** Whether the file keeps the password; without it the client asks for it at start (gui.ConnectionChecker). */
    public boolean isPasswordKept() {
        // Only valid after load(); before it the configuration is null and this throws
        // NullPointerException.
        return StringTools.isValidString(configuration.getPassword());
    }

    /**
     * Every handler bound for this event must implement Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ConfigurationLoader request);
    }
}
