/*
 * Abstract tree-item panel that carries a fixed display name and an identifier obtained once, at
 * construction, by firing a GetIdRequest through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class IdentifiedItem extends TabbedContainerPanel
    implements Identifiable, PopupMenuOwner, TreeItem, Destroyable
{
    protected final String name;

    protected final String identifier;

    protected IdentifiedItem(EventContext eventContext, String name)
    {
        super(eventContext);

        Assert.notNull(name);

        this.name = name;

        // Relies on the context set by the superclass constructor, so it must follow the super
        // call.
        identifier = new GetIdRequest(context).fire().getId().toString();
    }

    public String getItemName()
    {
        return name;
    }

    public String getId()
    {
        return identifier;
    }

    /**
     * Empty, so destroying an instance releases nothing unless a subclass overrides it.
     */
    public void destroy()
    {
    }

    public static boolean modified;
}
