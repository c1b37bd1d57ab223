package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command without arguments, as {@link EmptyMessageCodec} reads and writes it.
 */
public final class NoArgCommand extends Command {

    /**
     * Handler of {@link NoArgCommand} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param command the command
         */
        void onNoArgCommand(NoArgCommand command);
    }

    /**
     * Creates the command.
     * @param session the session it belongs to
     */
    public NoArgCommand(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        // The name is the simple class name, "NoArgCommand".
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        // The command has no arguments, so logs show an empty string.
        return "";
    }

    /**
     * The dispatcher must pass a NoArgCommand.Handler; any other handler fails the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onNoArgCommand(this);
    }
}
