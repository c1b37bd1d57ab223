package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event whose name is its value.
 */
public final class NamedEvent extends Command {

    private final String value;

    /**
     * Constructs an event with the given value.
     *
     * @param value Non-null value.
     */
    public NamedEvent( Session session, String value ) {

        super( session );

        Assert.notNull( value );
        this.value = value;  
    }

    public String getValue() {

        return value;
    }


    public String getName() {

        return value;
    }

    public String getParametersString() {

        return "";
    }

    protected void accept( EventHandler handler ) {

        ((UnknownCommandHandler) handler).onUnknownCommand(this);
    }
}
