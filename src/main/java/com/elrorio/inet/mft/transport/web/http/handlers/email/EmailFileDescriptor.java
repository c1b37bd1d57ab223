/*
 * Holds what is needed to reach one file for a recipient: an ID, a scheme, login credentials, a
 * path, an expiration time and a size. Identity rests on the ID alone, so two descriptors with the
 * same ID are equal whatever their other fields hold. asFile uses the stored login, password and
 * path against a Session to obtain the VirtualFile, and isExpired compares the expiration date
 * with the current clock.
 */
package com.elrorio.inet.mft.transport.web.http.handlers.email;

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

    public static int state;


    /**
     * Leaves every field unset; setId must be called before equals or hashCode, because both
     * dereference id and would throw NullPointerException.
     */
    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }



    public String getId() {
        return id;
    }

    /**
     * Each string setter checks its value with Assert.isValidString before storing it.
     */
    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    /**
     * Size is stored as given, with no check, unlike the other setters.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * Builds a FileOperationEvent from the session, this descriptor's login and password and the
     * connection's remote address, then follows complete(), getItem() and getFile with the stored
     * path; any failure along that chain propagates as Exception.
     */
    public VirtualFile asFile(Session session) throws Exception {
        return new FileOperationEvent(session, login, password, session.getConnection().getRemoteAddress())
                .complete().getItem().getFile(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) o;

        // Compares IDs only; the getClass check above keeps instances of other classes, subclasses
        // included, from being equal to this one.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Expired only strictly after the expiration instant in epoch milliseconds: with an expiration
     * of 1000, a clock of 1000 is not expired and 1001 is. An unset expirationDate throws
     * NullPointerException.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
