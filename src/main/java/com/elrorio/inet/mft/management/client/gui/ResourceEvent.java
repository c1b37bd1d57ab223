/*
 * Event that carries a resource request by name and collects the descriptors a handler supplies. A
 * caller builds it with a name, calls dispatch to run each registered handler, then reads
 * getResources or getResourceNames. A handler answers by calling setResources, which also marks
 * the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent
    extends Event
{
    private final String name;
    /**
     * Stays null until a handler calls setResources.
     */
    private ResourceDescriptor[] resources;

    public ResourceEvent(EventContext context, String name)
    {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public ResourceDescriptor[] getResources()
    {
        // Returns an empty array rather than null when no handler has answered.
        return resources != null ? resources : new ResourceDescriptor[0];
    }

    public String[] getResourceNames()
    {
        // Each descriptor is turned into a string by ResourceNameFunction, and the results are
        // copied into a String array in the same order.
        ResourceNameFunction nameFunction = new ResourceNameFunction(this);
        String[] result = Algorithms.toArray(
                Algorithms.copy(
                        TransformIterator.iterator(
                                getResources(),
                                nameFunction
                        )
                ),
                String.class
        );
        return result;
    }

    public void setResources(ResourceDescriptor[] resources)
    {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    public ResourceEvent dispatch()
    {
        iterateHandlers();
        // Returns this so a caller can chain dispatch() with getResources().
        return this;
    }


    /**
     * Every registered handler must be a DescriptorEventHandler; any other kind throws
     * ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((DescriptorEventHandler)handler).handle(this);
    }

}
