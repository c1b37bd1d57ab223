package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a client's connection may go on (address rules, connection limits, licence); any
 * handler may refuse it.
 */
public class LoginFailureEvent extends PermissionRequest
{
    private final String address;
    private final int port;
    private final boolean newConnection;

    /**
     * Creates the request.
     *
     * @param context       context of the connection
     * @param address       client's address
     * @param port          client's port
     * @param newConnection whether the connection is new (and not a data connection of a session)
     */
    public LoginFailureEvent(EventContext context, String address, int port, boolean newConnection)
    {
        super(context);
        // The address must not be null; the port is not checked.
        Assert.notNull(address);
        this.address = address;
        this.port = port;
        this.newConnection = newConnection;
    }

    public String getAddress()
    {
        return address;
    }

    /**
     * Same value as getAddress.
     */
    public String getClientIP()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isNewConnection()
    {
        return newConnection;
    }

    /**
     * Tells whether no handler has refused the connection so far.
     *
     * @return true while allowed
     */
    public boolean isAllowed()
    {
        // A refusal by any handler sticks: this stays false afterwards.
        return !isDenied();
    }

    /**
     * Asks the handlers.
     *
     * @throws PermissionException if a handler refused the connection
     */
    public void check() throws PermissionException
    {
        // Every handler is asked first; only then is a refusal turned into an exception.
        iterateHandlers();
        assertNotDenied();
    }

    public void verify() throws PermissionException
    {
        // Same as check.
        check();
    }

    public void dispatch() throws PermissionException
    {
        // Same as check.
        check();
    }

    /**
     * The handler must be a LoginFailureHandler, or the cast throws.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((LoginFailureHandler) handler).checkAccess(this);
    }
}
