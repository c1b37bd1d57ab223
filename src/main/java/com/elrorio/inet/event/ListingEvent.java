/*
 * Hands the listed entries to listeners through listed.
 */
package com.elrorio.inet.event;

/**
 * The client listed its remote directory.
 */
public class ListingEvent extends ClientEvent
{
    private final java.util.Enumeration entries;

    public ListingEvent(Object source, java.util.Enumeration entries)
    {
        super(source);
        this.entries = entries;
    }

    /**
     * Returns the same Enumeration each time; it cannot be rewound, so entries one listener reads
     * are gone for the next.
     */
    public java.util.Enumeration getEntries()
    {
        return entries;
    }

    public void dispatchTo(ClientListener listener)
    {
        listener.listed(this);
    }
}
