/*
 * Tells listeners the deleted directory's name and its parent, delivered through directoryDeleted
 * rather than fileDeleted.
 */
package com.elrorio.inet.event;

/**
 * The client deleted a remote directory.
 */
public class DeleteDirectoryEvent extends ClientEvent
{
    private final String name;
    private final String parent;

    /**
     * Name precedes parent; since both are Strings, a swapped pair would still compile.
     */
    public DeleteDirectoryEvent(Object source, String name, String parent)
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
        listener.directoryDeleted(this);
    }
}
