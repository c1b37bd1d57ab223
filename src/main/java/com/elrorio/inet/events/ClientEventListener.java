package com.elrorio.inet.events;

import java.util.EventListener;

/**
 * Is told what a file transfer client does.
 */
public interface ClientEventListener extends EventListener {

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
}
