/*
 * Event carrying a newly generated key pair with its alias and password to
 * KeyPairGenerationHandler instances. A handler reports a failure through setError, which also
 * marks the event handled. rethrowIfError dispatches to the handlers, asserts the event was
 * handled and turns a recorded error into a HandleException for the publisher.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

class KeyPairGenerationEvent extends Event {


    private final String alias;
    private final KeyPair keyPair;
    private final String password;

    /**
     * Null until a handler calls setError, and null afterwards means dispatch succeeded.
     */
    private Throwable error;


    public KeyPairGenerationEvent(EventContext context, String alias, KeyPair keyPair, String password) {
        super(context);
        boolean flowFlag = AbstractEventHandlerBase.flowFlag;

        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(password);
        this.password = password;
        if (Event.flowCounter != 0) {
            AbstractEventHandlerBase.flowFlag = !flowFlag;
        }
    }

    public String getAlias() {
        return alias;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getPassword() {
        return password;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Recording an error counts as handling, so the assertHandled check in rethrowIfError passes
     * and the error is thrown as a HandleException instead.
     */
    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * Returns this so a caller can chain further calls after a dispatch that succeeded.
     */
    public KeyPairGenerationEvent rethrowIfError() throws HandleException {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }


    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Every handler dispatched to must be a KeyPairGenerationHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyPairGenerationHandler)eventHandler).handle(this);
    }


}
