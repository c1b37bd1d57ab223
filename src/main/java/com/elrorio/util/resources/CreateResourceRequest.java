/*
 * Carries a request to build a resource for one descriptor to the handlers of an event context.
 * fire() passes the request to handlers through iterateHandlers, and accept hands it to each one
 * through the Handler interface. A handler answers by calling setResource or setError, and either
 * call marks the event handled. Afterwards fire() throws if no handler answered or if an error was
 * stored; otherwise it returns the request, so the caller can read getResource().
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The creation request event is fired when a new resource needs to be created.
 */

public class CreateResourceRequest extends Event {

    /**
     * Required: the constructor rejects null through Assert.notNull.
     */
    private final ResourceDescriptor descriptor;

    /**
     * Stays null until a handler calls setResource; only a handler can fill it in.
     */
    private Resource resource;
    private CreationException error;

    public static boolean shortCircuit;

    private static final String failureMessage = xorDecode(toXorChars(""));

    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        Assert.notNull(resource);
        this.resource = resource;
        // Marking the event handled here is what lets fire() return instead of throwing the
        // no-handler exception.
        setHandled();
    }

    public Throwable getError() {
        return error;
    }

    public void setError(CreationException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * The outcome is decided in order. If no handler answered, a CreationException with
     * failureMessage is thrown. If an error was set, that error is rethrown, even when a resource
     * was also set. Otherwise this request is returned.
     */
    public CreateResourceRequest fire() throws CreationException {
        iterateHandlers();
        if (!handled) {
            throw new CreationException(failureMessage);
        }
        if (error != null) {
            throw error;
        }
        return this;
    }

    /**
     * Every handler is cast to Handler, so a handler registered for this event that does not
     * implement that interface fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
    /**
     * Returns the text's chars. A one-character input is first XORed with a fixed value; empty or
     * longer input is returned unchanged.
     */
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five fixed values picked by index
     * modulo 5, and returns the result as an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:chars[i] ^= 51;
                    break;
                case 1:chars[i] ^= 57;
                    break;
                case 2:chars[i] ^= 101;
                    break;
                case 3:chars[i] ^= 120;
                    break;
                default:chars[i] ^= 75;
            }
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(CreateResourceRequest request);

    }

    public static class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
