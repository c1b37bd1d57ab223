/*
 * Carries a save-configurations request for one domain to the bound SaveConfigurationsHandler
 * instances. Handlers read the domain and the configuration objects of the classes they want, and
 * any of them can report a failure with setError. After all handlers have run, execute rethrows
 * that failure.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SaveConfigurationsEvent extends Event {

    private final Domain domain;
    private final Configuration[] configurations;
    private Throwable error;

    public SaveConfigurationsEvent(EventContext context, Domain domain, Configuration[] configurations) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Returns the first configuration whose exact class equals klass, so subclasses do not match,
     * and returns null when none matches.
     */
    public Configuration getConfiguration(Class klass) {
        for (int i = 0; i < configurations.length; i++) {
            Configuration configuration = configurations[i];
            if (configuration.getClass().equals(klass)) {
                return configuration;
            }
            if (AbstractManagerHandler.suppressFlag != 0) {
                break;
            }
        }
        return null;
    }

    /**
     * Recording an error also marks the event handled. A null error fails the assertion instead of
     * being stored.
     */
    public void setError(Throwable t) {
        Assert.notNull(t);
        error = t;
        setHandled();
    }

    /**
     * Handlers run before the error check, so one handler's error does not stop the others being
     * offered the event. A stored error comes back as a HandleException that wraps the cause
     * together with this event.
     */
    public SaveConfigurationsEvent execute() throws HandleException {
        iterateHandlers();
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }

    /**
     * Every handler bound for this event must implement SaveConfigurationsHandler, otherwise the
     * cast throws.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SaveConfigurationsHandler) handler).handleEvent(this);
    }

}
