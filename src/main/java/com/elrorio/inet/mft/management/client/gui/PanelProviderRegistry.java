package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the resource handlers for the panels that make a new resource, one of each kind.
 */
public class PanelProviderRegistry extends Event {

    public static boolean flag;
    public static boolean flowFlag;

    private final List holders = new ArrayList();

    public PanelProviderRegistry(EventContext context) {
        super(context);
    }

    /** Registers a handler's panel. */
    public void register(ResourceDescriptorHolder holder) {
        Assert.notNull(holder);
        holders.add(holder);
        setHandled();
    }

    /** Fires the request and gives the panels registered. */
    public PanelProvider getProvider() {
        iterateHandlers();
        return new PanelProvider((ResourceDescriptorHolder[]) holders.toArray(new ResourceDescriptorHolder[holders.size()]));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DisposeListener) handler).handleRegistry(this);
    }
}
