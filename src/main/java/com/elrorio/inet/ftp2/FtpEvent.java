package com.elrorio.inet.ftp2;

/**
 * An event of an FTP connection, handed to an {@link EventVisitor}.
 */
public abstract class FtpEvent {

    private final Object origin;

    protected FtpEvent(Object origin) {
        this.origin = origin;
    }

    /**
     * @return the connection that fired this event
     */
    public Object getOrigin() {
        return origin;
    }

    /**
     * Each subclass calls the visit overload for its own type.
     */
    public abstract void accept(EventVisitor visitor);
}
