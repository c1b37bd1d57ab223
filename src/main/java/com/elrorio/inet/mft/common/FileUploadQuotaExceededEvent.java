package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An account (or the domain) went over its upload quota: the quota's limit in bytes and its label. */
public class FileUploadQuotaExceededEvent extends AbstractDomainEvent {

    /**
     * The quota limit, not the amount used; the event carries no current figure.
     */
    private final long quota;
    private final String label;
    private final String login;

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String label, String login) {
        super(context);
        this.quota = quota;
        this.label = label;
        this.login = login;
    }

    public long getQuota() {
        return quota;
    }

    public String getLabel() {
        return label;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Casts without checking, so a handler here that does not implement
     * FileUploadQuotaExceededHandler throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FileUploadQuotaExceededHandler) handler).handle(this);
    }
}
