package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command that the server takes without doing anything (it has nothing to do for it).
 */
public final class NoActionEvent extends Command {

    public NoActionEvent(Session session) {
        super(session);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        // The command has no parameters, so logs show an empty string.
        return "";
    }

    /**
     * The dispatcher must pass a NoActionHandler.
     */
    protected void accept(EventHandler handler) {
        ((NoActionHandler) handler).onNoAction(this);
    }
}
