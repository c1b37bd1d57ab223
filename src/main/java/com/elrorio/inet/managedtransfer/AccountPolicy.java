/*
 * Carries an account's retry count and four status flags, all fixed at construction. Because it
 * extends ProcessingException it can be thrown, for example stored through
 * PasswordCheckEvent.setError and rethrown by fireAndCheck.
 */
package com.elrorio.inet.managedtransfer;

public class AccountPolicy extends ProcessingException {

    /**
     * Boxed and not checked in the constructor, so it may be null.
     */
    private final Integer retryCount;
    private final boolean active;
    private final boolean suspended;
    private final boolean readOnly;
    private final boolean archived;

    public AccountPolicy(Integer retryCount, boolean active, boolean suspended, boolean readOnly, boolean archived) {
        this.retryCount = retryCount;
        this.active = active;
        this.suspended = suspended;
        this.readOnly = readOnly;
        this.archived = archived;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isArchived() {
        return archived;
    }
}
