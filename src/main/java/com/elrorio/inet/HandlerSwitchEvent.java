package com.elrorio.inet;

/**
 * Tells that a user's sign-in on a session ended, and whether it succeeded: the SSH user
 * authentication's sign-in result, which reaches the handlers of {@link LoginEvent}.
 */
public class HandlerSwitchEvent extends LoginResultEvent
{
    /**
     * The user whose sign-in ended and whether it succeeded.
     */
    public HandlerSwitchEvent(Session session, String user, boolean success)
    {
        super(session, user, success);
    }
}
