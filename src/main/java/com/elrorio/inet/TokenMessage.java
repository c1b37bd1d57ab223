package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command without arguments, as {@link TokenMessageCodec} reads and writes it.
 */
public final class TokenMessage extends Command {

    /**
     * Handler of {@link TokenMessage} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param command the command
         */
        void onTokenMessage(TokenMessage command);
    }

    /**
     * Creates the command.
     * @param session the session it belongs to
     */
    public TokenMessage(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onTokenMessage(this);
    }
}
