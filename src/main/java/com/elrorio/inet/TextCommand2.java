package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command with one text argument, as {@link TextCommandCodec} reads and writes it.
 */
public final class TextCommand2 extends Command {

    /**
     * Handler of {@link TextCommand2} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param command the command
         */
        void onTextCommand2(TextCommand2 command);
    }

    private final String argument;

    /**
     * Creates the command.
     * @param session the session it belongs to
     * @param argument the argument
     */
    public TextCommand2(Session session, String argument) {
        super(session);
        // A null argument is rejected, so getArgument never returns null.
        Assert.notNull(argument);
        this.argument = argument;
    }

    /**
     * Returns the argument.
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        // The name is the simple class name, "TextCommand2".
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(argument);
    }

    /**
     * Only a Handler can take this command; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onTextCommand2(this);
    }
}
