/*
 * Tells listeners a file's old and new names and a directory, delivered through fileRenamed.
 */
package com.elrorio.inet.event;

/**
 * The client renamed a remote file.
 */
public class RenameFileEvent extends ClientEvent
{
    private final String oldName;
    private final String newName;
    private final String directory;

    /**
     * The arguments run old name, new name, directory; all are Strings, so an out-of-order call
     * compiles and swaps the fields silently.
     */
    public RenameFileEvent(Object source, String oldName, String newName, String directory)
    {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.directory = directory;
    }

    public String getOldName()
    {
        return oldName;
    }

    public String getNewName()
    {
        return newName;
    }

    public String getDirectory()
    {
        return directory;
    }

    public void dispatchTo(ClientListener listener)
    {
        listener.fileRenamed(this);
    }
}
