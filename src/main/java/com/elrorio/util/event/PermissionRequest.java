package com.elrorio.util.event;

/**
 * A request that asks its handlers whether something is allowed. It is allowed
 * unless a handler denies it with {@link #setDenied(PermissionException)} or
 * fails (a handler that throws denies); the first denial ends the walk over
 * the handlers.
 */
public abstract class PermissionRequest extends Request {

    private PermissionException denial;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    /**
     * Any runtime exception becomes a denial. setDenied marks the request handled, so no further
     * handler runs and nothing goes to the error list.
     */
    void callHandler(EventHandler handler) {
        try {
            accept(handler);
        } catch (PermissionException e) {
            setDenied(e);
        } catch (RuntimeException e) {
            setDenied(new PermissionException(e.getMessage(), e));
        }
    }

    public void setDenied(PermissionException denial) {
        // A null denial still denies, with a message-less exception.
        this.denial = denial == null ? new PermissionException() : denial;
        setHandled();
    }

    public boolean isDenied() {
        return denial != null;
    }

    /** Throws the denial that a handler gave, if any. */
    protected void assertNotDenied() throws PermissionException {
        if (denial != null) {
            throw denial;
        }
    }
}
