/*
 * Tells listeners the created directory's name and its parent, delivered through directoryCreated.
 */
package com.elrorio.inet.event;

/**
 * The client created a remote directory.
 */
public class CreateDirectoryEvent extends ClientEvent
{
    private final String name;
    private final String parent;

    /**
     * Name comes before parent; both are Strings, so a call with the two swapped still compiles.
     */
    public CreateDirectoryEvent(Object source, String name, String parent)
    {
        super(source);
        this.name = name;
        this.parent = parent;
    }

    public String getName()
    {
        return name;
    }

    public String getParent()
    {
        return parent;
    }

    public void dispatchTo(ClientListener listener)
    {
        listener.directoryCreated(this);
    }
}
