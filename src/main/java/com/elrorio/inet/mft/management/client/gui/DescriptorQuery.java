package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the editor panels of new service descriptors of one kind (a descriptor class), for an owner
 * (a domain): each handler that knows a service of that kind adds its panel.
 */
public class DescriptorQuery extends Event {

    public static int flowState;

    private final String owner;

    private final Class descriptorClass;

    /**
     * Every answering handler adds a panel, so several binders of one kind all contribute.
     */
    private final List editors = new ArrayList();

    public DescriptorQuery(EventContext context, String owner, Class descriptorClass) {
        super(context);
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(descriptorClass);
        this.descriptorClass = descriptorClass;
    }

    public String getOwner() {
        return owner;
    }

    public Class getDescriptorClass() {
        return descriptorClass;
    }

    public void setEditor(ServiceDescriptorEditor2 editor) {
        Assert.notNull(editor);
        editors.add(editor);
    }

    /**
     * Returns a new array in the order the handlers added panels. It is empty when none answered.
     */
    public ServiceDescriptorEditor2[] getResult() {
        return (ServiceDescriptorEditor2[]) editors.toArray(new ServiceDescriptorEditor2[editors.size()]);
    }

    /**
     * Unlike DescriptorLoader.load, this never checks that any handler answered.
     */
    public DescriptorQuery dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound to this event class must be a ServiceEventHandler, or this cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler) handler).onServiceEvent(this);
    }
}
