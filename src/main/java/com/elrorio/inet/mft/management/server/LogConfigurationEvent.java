/*
 * Carries a service descriptor and its LogConfiguration for one domain to handlers. Both values
 * must be non-null, as enforced by Assert.notNull, and are fixed at construction. Dispatch
 * delivers the event through accept, which casts each handler to LogConfigurationHandler and calls
 * handleLogConfiguration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogConfigurationEvent extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;
    private final LogConfiguration logConfiguration;

    public LogConfigurationEvent(
            Domain transport,
            ServiceDescriptor descriptor,
            LogConfiguration logCfg) {

        super(transport);

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        Assert.notNull(logCfg);
        this.logConfiguration = logCfg;
    }

    public ServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    public LogConfiguration getLogConfiguration() {
        return this.logConfiguration;
    }

    /**
     * A bound handler of any other type would fail this cast with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((LogConfigurationHandler) eventHandler)
                .handleLogConfiguration(this);
    }
}
