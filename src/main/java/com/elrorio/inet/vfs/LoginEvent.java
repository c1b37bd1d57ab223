/*
 * Carries one login attempt through the event handlers and back to the caller with its outcome.
 * The public constructors take a host name, a user name and an optional certificate or public key;
 * when a certificate is given, the key is taken from it. Handlers answer by calling setContext
 * with the account, group and file system, or setError with a rejection, and either call marks the
 * event handled. complete runs the handlers, fails if none answered, and rethrows any recorded
 * error, so the caller only gets the event back on success.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Describes a login event.
 * Carries the credentials supplied by a client and, once handled, the account, group and
 * file system bound to the session or the error that rejected the login.
 */
public class LoginEvent extends Event {

    private final String hostName;
    private final String userName;
    private final Certificate certificate;
    private final PublicKey publicKey;

    private Account account;
    private Group group;
    private FileSystem fileSystem;
    private AuthenticationException2 error;

    public LoginEvent(EventContext ctx, String hostName, String userName) {
        this(ctx, hostName, userName, null, null);
    }

    public LoginEvent(EventContext ctx, String hostName, String userName, Certificate certificate) {
        this(ctx, hostName, userName, certificate, certificate != null ? certificate.getPublicKey() : null);
    }

    public LoginEvent(EventContext ctx, String hostName, String userName, PublicKey publicKey) {
        this(ctx, hostName, userName, null, publicKey);
    }

    /**
     * Only the host name is required here; the user name, certificate and public key may each be
     * null.
     */
    private LoginEvent(EventContext ctx, String hostName, String userName, Certificate certificate, PublicKey publicKey) {
        super(ctx);
        Assert.notNull(hostName);
        this.hostName = hostName;
        this.userName = userName;
        this.certificate = certificate;
        this.publicKey = publicKey;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUserName() {
        return userName;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * account and fileSystem must be non-null, while group may be left null.
     */
    public void setContext(Account account, Group group, FileSystem fileSystem) {
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        setHandled();
    }

    public void setError(AuthenticationException2 error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * If handlers call both setters, the recorded error still makes complete throw, whatever order
     * they were called in.
     */
    public LoginEvent complete() throws AuthenticationException2 {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            throw error;
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        // Every handler registered for this event must be a ListingHandler, or the cast throws
        // ClassCastException.
        ListingHandler listingHandler = ((ListingHandler) handler);
        listingHandler.handle(this);
    }

}
