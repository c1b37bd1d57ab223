/*
 * Receives client events through one method for each event class; each event's dispatchTo calls
 * only its own method, so an implementation must define all eight.
 */
package com.elrorio.inet.event;

import java.util.EventListener;

/**
 * Listener of a remote file client's events.
 */
public interface ClientListener extends EventListener
{
    void connected(ConnectedEvent event);

    void disconnected(DisconnectedEvent event);

    void directoryChanged(ChangeDirectoryEvent event);

    void listed(ListingEvent event);

    void directoryCreated(CreateDirectoryEvent event);

    void directoryDeleted(DeleteDirectoryEvent event);

    void fileDeleted(DeleteFileEvent event);

    void fileRenamed(RenameFileEvent event);
}
