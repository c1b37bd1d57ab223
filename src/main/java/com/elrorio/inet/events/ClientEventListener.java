/*
 * Adapts the remote file client's callbacks to logging events. Each default method wraps the
 * incoming event's source and one of its strings in one of the Client*Event types, then passes it
 * to the matching logEvent overload, so an implementor only has to write the logEvent methods. A
 * connect, a directory change, a create and a delete all become notices. The overload is picked at
 * compile time by the class of the new event.
 */
package com.elrorio.inet.events;

import com.elrorio.inet.event.ChangeDirectoryEvent;
import com.elrorio.inet.event.ClientListener;
import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.CreateDirectoryEvent;
import com.elrorio.inet.event.DeleteDirectoryEvent;
import com.elrorio.inet.event.DeleteFileEvent;
import com.elrorio.inet.event.DisconnectedEvent;
import com.elrorio.inet.event.ListingEvent;
import com.elrorio.inet.event.RenameFileEvent;

import java.util.EventListener;

/**
 * Is told what a file transfer client does. The events of a remote file client
 * ({@link ClientListener}) come to it as notices, list and move events.
 */
public interface ClientEventListener extends EventListener, ClientListener {

    void logEvent(ClientConnectEvent event);

    void logEvent(ClientCopyEvent event);

    void logEvent(ClientErrorEvent event);

    void logEvent(ClientListEvent event);

    void logEvent(ClientLoginEvent event);

    void logEvent(ClientMessageEvent event);

    void logEvent(ClientMoveEvent event);

    void logEvent(ClientNoticeEvent event);

    void logEvent(ClientProgressEvent event);

    void logEvent(ClientStatusEvent event);

    void logEvent(ClientTransferEvent event);

    default void connected(ConnectedEvent event) {
        logEvent(new ClientNoticeEvent(event.getSource(), event.getHost()));
    }

    /**
     * A disconnect is logged as a status change whose reason is the host name.
     */
    default void disconnected(DisconnectedEvent event) {
        logEvent(new ClientStatusEvent(event.getSource(), event.getHost()));
    }

    default void directoryChanged(ChangeDirectoryEvent event) {
        logEvent(new ClientNoticeEvent(event.getSource(), event.getDirectory()));
    }

    /**
     * Only the source goes on; the listing's entries are not carried into the event.
     */
    default void listed(ListingEvent event) {
        logEvent(new ClientListEvent(event.getSource()));
    }

    default void directoryCreated(CreateDirectoryEvent event) {
        logEvent(new ClientNoticeEvent(event.getSource(), event.getName()));
    }

    default void directoryDeleted(DeleteDirectoryEvent event) {
        logEvent(new ClientNoticeEvent(event.getSource(), event.getName()));
    }

    default void fileDeleted(DeleteFileEvent event) {
        logEvent(new ClientNoticeEvent(event.getSource(), event.getName()));
    }

    /**
     * The move event keeps only the old name; the new name is dropped.
     */
    default void fileRenamed(RenameFileEvent event) {
        logEvent(new ClientMoveEvent(event.getSource(), event.getOldName()));
    }
}
