/*
 * Holds one file offered by email: its id, a login and password, a path, a recipient, an expiry
 * date and a size. Identity rests on the id alone through equals and hashCode, which lets
 * collections key descriptors by id. asFile opens a file-system item for the stored login and
 * password, together with the session's remote address, and resolves the stored path inside it.
 * isExpired compares the current time with the expiry date.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {
    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;
    public static boolean loopGuard;

    /**
     * Leaves id null; equals and hashCode need id to be set first.
     */
    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        this.setId(id);
    }

    /**
     * Assigns every field directly without the setters' assertions, so null or empty values are
     * accepted here.
     */
    public EmailFileDescriptor(String id, String scheme, String login, String password, String path, String recipient, Date expirationDate, long size) {
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        // Each setter checks its argument with Assert before storing it.
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return this.scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        // Size has no check, so zero and negative values are stored as given.
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public VirtualFile asFile(Session session) throws Exception {
        // Completes a FileOperationEvent for the stored credentials and the connection's remote
        // address, then resolves the stored path in the resulting item's file system.
        return new FileOperationEvent(session, this.login, this.password, session.getConnection().getRemoteAddress()).complete().getItem().getFile(this.path);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        EmailFileDescriptor emailFileDescriptor = (EmailFileDescriptor)object;
        // Only the id is compared, so two descriptors with the same id but different paths are
        // equal.
        return this.id.equals(emailFileDescriptor.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public boolean isExpired() {
        // Expired only once the clock is strictly past the expiry: at the exact expiry millisecond
        // the descriptor still counts as valid.
        return System.currentTimeMillis() > this.expirationDate.getTime();
    }
}
