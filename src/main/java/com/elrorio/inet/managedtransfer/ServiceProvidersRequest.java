/*
 * Collects service providers from handlers: each handler adds its own, and dispatch returns the
 * request so getProviders can be read at once.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.util.Set;

public class ServiceProvidersRequest extends Request {

    /**
     * Being a set, a provider equal to one already added is kept only once.
     */
    private final Set<ServiceProvider> providers = CollectionTools.newLinkedSet();

    public ServiceProvidersRequest(EventContext context) {
        super(context);
    }

    /**
     * Copies into a new array on each call; the array is empty when no handler added any provider.
     */
    public ServiceProvider [] getProviders() {
        return providers.toArray(new ServiceProvider [providers.size()]);
    }

    public void addProvider(ServiceProvider provider) {
        Assert.notNull(provider);
        providers.add(provider);
    }

    public ServiceProvidersRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceProvidersHandler) handler).handle(this);
    }
}
