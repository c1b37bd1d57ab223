package com.elrorio.inet;

/**
 * Tells how a user's sign-in over WebDAV ended.
 */
public class AuthenticationRecorder extends LoginResultEvent
{
    /**
     * The success flag records whether the sign-in was accepted.
     */
    public AuthenticationRecorder(Session session, String user, boolean success)
    {
        super(session, user, success);
    }

    /**
     * Tells the handlers.
     */
    public void record()
    {
        // Each call tells the handlers again; call it once per sign-in.
        report();
    }
}
