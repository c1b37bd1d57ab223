/*
 * Enforces domain connection policy on sessions. Dispatch binds the handler to a session's login
 * failure and connection permission events. Each callback copies the request details into a new
 * domain-scoped event and checks it. A PermissionException marks the original event as denied, and
 * any other outcome leaves the original untouched.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.LoginFailureHandler;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.ftp.ConnectionPermissionRequest;
import com.elrorio.inet.ftp.SslPermissionHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class PermissionHandler implements MessageHandler3, LoginFailureHandler, SslPermissionHandler {

    /**
     * Every check runs against this domain, and subclasses can read it.
     */
    protected final Domain context;

    public PermissionHandler(Domain context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(LoginFailureEvent.class, this);
        session.bind(ConnectionPermissionRequest.class, this);
    }

    public void checkAccess(LoginFailureEvent event) {
        // The address, port and new-connection flag are copied so that the check runs in the
        // domain's context.
        LoginFailureEvent e = new LoginFailureEvent(context, event.getAddress(), event.getPort(), event.isNewConnection());
        try {
            e.check();
        } catch (PermissionException ox) {
            // The denial cause is stored on the incoming event instead of being thrown to the
            // caller.
            event.setDenied(ox);
        }
    }

    public void onPermissionRequest(ConnectionPermissionRequest event) {
        // The source and target connections are copied into a domain-scoped request.
        ConnectionPermissionRequest e = new ConnectionPermissionRequest(
            context, event.getSourceConnection(), event.getTargetConnection()
        );
        try {
            // Only a PermissionException denies the request. Any other exception propagates to the
            // caller.
            e.ensureAllowed();
        } catch (PermissionException ex) {
            event.setDenied(ex);
        }
    }
}
