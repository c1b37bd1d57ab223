/*
 * Holds one password challenge: its id, the domain and login it belongs to, whether it has been
 * used, and when it expires. Setters reject invalid strings and a null date through Assert.
 * Equality and hash code depend on the id alone.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;

import java.util.Date;

public class Challenge {
    private String id;
    private String domain;
    private String login;
    private boolean used;
    private Date expirationDate;

    public Challenge() {
    }

    public Challenge(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        Assert.isValidString(domain);
        this.domain = domain;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * True only once the current time is strictly past the expiration. expirationDate must be set
     * first, or this throws NullPointerException.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Challenge challenge = (Challenge) o;

        // Challenges with the same id are equal whatever their other fields hold. The id must be
        // set first, because the no-argument constructor leaves it null.
        return id.equals(challenge.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
