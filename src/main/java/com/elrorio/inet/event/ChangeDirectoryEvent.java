/*
 * Carries the new remote directory path to listeners; dispatchTo routes it to directoryChanged, so
 * a listener needs no type checks on the event.
 */
package com.elrorio.inet.event;

/**
 * The client changed its remote directory.
 */
public class ChangeDirectoryEvent extends ClientEvent
{
    private final String directory;

    public ChangeDirectoryEvent(Object source, String directory)
    {
        super(source);
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    public void dispatchTo(ClientListener listener)
    {
        listener.directoryChanged(this);
    }
}
