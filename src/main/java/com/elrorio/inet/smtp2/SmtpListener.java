package com.elrorio.inet.smtp2;

import java.util.EventListener;

/**
 * Follows the dialogue of an {@link SmtpClient} with its server.
 */
public interface SmtpListener extends EventListener {

    /**
     * One method for each kind of event, so an implementation needs all four even when it follows
     * only the replies.
     */
    void connected(ConnectEvent event);

    void disconnected(DisconnectEvent event);

    void commandSent(SendEvent event);

    void replyReceived(ReplyEvent event);
}
