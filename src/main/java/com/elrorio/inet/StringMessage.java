package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command with one text argument, as {@link StringMessageCodec} reads and writes it.
 */
public final class StringMessage extends Command {

    /**
     * Handler of {@link StringMessage} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param command the command
         */
        void onStringMessage(StringMessage command);
    }

    private final String text;

    /**
     * Creates the command.
     * @param session the session it belongs to
     * @param text the argument
     */
    public StringMessage(Session session, String text) {
        super(session);
        // A null text is rejected, so getText never returns null.
        Assert.notNull(text);
        this.text = text;
    }

    /**
     * Returns the argument.
     * @return the argument
     */
    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        // The name is the simple class name, "StringMessage".
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(text);
    }

    /**
     * Only a Handler can take this command; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onStringMessage(this);
    }
}
