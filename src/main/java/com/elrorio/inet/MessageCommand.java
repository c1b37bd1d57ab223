package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command with an address and port argument, as {@link ObjectCommandCodec} reads and writes it.
 */
public final class MessageCommand extends Command {

    /**
     * Handler of {@link MessageCommand} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param command the command
         */
        void onMessageCommand(MessageCommand command);
    }

    /**
     * Never null.
     */
    private final TaggedBytes message;

    /**
     * Creates the command.
     * @param session the session it belongs to
     * @param message the argument
     */
    public MessageCommand(Session session, TaggedBytes message) {
        super(session);
        Assert.notNull(message);
        this.message = message;
    }

    /**
     * Returns the argument.
     * @return the argument
     */
    public TaggedBytes getMessage() {
        return message;
    }

    @Override
    public String getName() {
        // The name is the simple class name, "MessageCommand".
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        // The argument's own string form is what the log shows.
        return String.valueOf(message);
    }

    /**
     * The dispatcher must pass a MessageCommand.Handler; any other handler fails the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onMessageCommand(this);
    }
}
