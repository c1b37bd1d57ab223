/*
 * Records a login with its user and host names; accept passes the event to the visitor's visit
 * method and does nothing for a null visitor.
 */
package com.elrorio.inet.ftp2;

/**
 * A user logged in to a host.
 */
public class LoginEvent extends FtpEvent {

    private final String user;
    private final String host;

    public LoginEvent(Object origin, String user, String host) {
        super(origin);
        this.user = user;
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
