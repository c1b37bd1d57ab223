package com.elrorio.inet;

/**
 * Tells how a user's sign-in over the web ended.
 */
public class LoginAttemptEvent extends LoginResultEvent
{
    public LoginAttemptEvent(Session session, String user, boolean success)
    {
        super(session, user, success);
    }

    /**
     * Tells the handlers.
     */
    public void notifyResult()
    {
        // Same as report: fires the event.
        report();
    }
}
