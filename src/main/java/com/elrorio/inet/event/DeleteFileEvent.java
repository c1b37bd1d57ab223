/*
 * Tells listeners the deleted file's name and its parent directory, delivered through fileDeleted.
 */
package com.elrorio.inet.event;

/**
 * The client deleted a remote file.
 */
public class DeleteFileEvent extends ClientEvent
{
    private final String name;
    private final String parent;

    /**
     * Name precedes parent, the same order as the directory events; both are Strings, so a swap
     * compiles.
     */
    public DeleteFileEvent(Object source, String name, String parent)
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
        listener.fileDeleted(this);
    }
}
