/*
 * Carries one parsed directory listing to a visitor; accept does nothing when the visitor is null.
 */
package com.elrorio.inet.ftp2;

import java.util.Enumeration;

/**
 * A directory listing arrived: its {@link FtpListingEntry} entries.
 */
public class ListEvent extends FtpEvent {

    /**
     * All callers of getEntries share this one Enumeration, so once one reader has walked it, it
     * is exhausted for the rest.
     */
    private final Enumeration entries;

    public ListEvent(Object origin, Enumeration entries) {
        super(origin);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return entries;
    }

    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
