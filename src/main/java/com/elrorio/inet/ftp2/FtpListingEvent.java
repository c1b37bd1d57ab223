/*
 * Delivers an arrived listing's entries as the single Enumeration given at construction.
 */
package com.elrorio.inet.ftp2;

import java.util.EventObject;

/**
 * A listing arrived: its FtpListingEntry entries.
 */
public class FtpListingEvent extends EventObject {

    private final java.util.Enumeration entries;

    public FtpListingEvent(Object source, java.util.Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    /**
     * Returns the same Enumeration every call: entries that one caller reads are consumed for the
     * next.
     */
    public java.util.Enumeration getEntries() {
        return entries;
    }
}
