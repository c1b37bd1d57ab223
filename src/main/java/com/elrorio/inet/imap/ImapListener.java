package com.elrorio.inet.imap;

import java.util.EventListener;

/**
 * Follows the dialogue of an {@link ImapClient} with its server.
 */
public interface ImapListener extends EventListener {

    void commandSent(CommandEvent event);

    void connected(ConnectEvent event);

    void disconnected(DisconnectEvent event);

    void responseReceived(ResponseEvent event);

    void progress(ProgressEvent event);

    /**
     * Called once a whole message is downloaded; progress reports it along the way.
     */
    void messageReceived(MessageReceivedEvent event);
}
