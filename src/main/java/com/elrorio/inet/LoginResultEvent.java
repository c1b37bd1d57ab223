package com.elrorio.inet;

/**
 * Tells how a user's sign-in on a session ended; reaches the {@link LoginEventHandler}s.
 */
public class LoginResultEvent extends LoginEvent
{
    public LoginResultEvent(Session session, String user, boolean success)
    {
        super(session, user, success);
    }

    public boolean isSuccess()
    {
        return getResult();
    }

    public void report()
    {
        // The handlers are found by LoginEvent's lookup, so the ones bound for LoginEvent get it.
        fire();
    }
}
