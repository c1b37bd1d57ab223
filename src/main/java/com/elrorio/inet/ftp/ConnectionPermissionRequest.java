/*
 * Asks the bound SslPermissionHandler instances whether a connection from a source to a target may
 * go ahead. Both connections are required to be non-null, and ensureAllowed runs the handlers and
 * then raises the outcome.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionPermissionRequest extends PermissionRequest {

    private final Connection sourceConnection;
    private final Connection targetConnection;

    public ConnectionPermissionRequest(EventContext context, Connection sourceConnection, Connection targetConnection) {
        super(context);
        Assert.notNull(sourceConnection);
        this.sourceConnection = sourceConnection;
        Assert.notNull(targetConnection);
        this.targetConnection = targetConnection;
    }

    public Connection getSourceConnection() {
        return sourceConnection;
    }

    public Connection getTargetConnection() {
        return targetConnection;
    }

    /**
     * Visits the handlers through iterateHandlers, then assertNotDenied throws PermissionException
     * if the request was denied; the method returns this so calls can be chained.
     */
    public ConnectionPermissionRequest ensureAllowed() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Casts each visited handler to SslPermissionHandler, so a handler of any other type here
     * fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SslPermissionHandler) handler).onPermissionRequest(this);
    }

}
