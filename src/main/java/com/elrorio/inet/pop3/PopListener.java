package com.elrorio.inet.pop3;

import java.util.EventListener;

/**
 * Follows the dialogue of a {@link Pop3Client} with its server.
 */
public interface PopListener extends EventListener {

    void commandSent(CommandSentEvent event);

    void connected(ConnectedEvent event);

    void disconnected(DisconnectedEvent event);

    /**
     * Carries the bytes read against the message's size; see ProgressEvent.
     */
    void progress(ProgressEvent event);

    void messageReceived(MessageEvent event);

    void lineReceived(LineEvent event);
}
