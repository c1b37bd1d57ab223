/*
 * Event asking handlers to set a new password for the login named by a challenge. The constructor
 * asserts the challenge but does not check the new password. fire runs the handlers, asserts that
 * one marked the event handled, and rethrows any error stored through setError; unlike
 * LostPasswordRequest it returns nothing.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResetPasswordRequest extends Event {

    /** A flag that the password handlers read and toggle in their control flow. */
    public static boolean counting;

    private final Challenge challenge;
    private final String newPassword;
    private Exception error;

    public ResetPasswordRequest(EventContext context, Challenge challenge, String newPassword) {
        // The event context is the source, which is where ResetLostPasswordService binds its
        // handler for this event.
        super(context);
        Assert.notNull(challenge);
        this.challenge = challenge;
        this.newPassword = newPassword;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * Also marks the event handled, so assertHandled in fire passes and the stored error is
     * thrown.
     */
    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void fire() throws Exception {
        iterateHandlers();
        assertHandled();
        if (null != error) {
            throw error;
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ResetPasswordRequest message);
    }
}
