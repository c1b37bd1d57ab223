/*
 * Directory entry whose name, start and end are kept by TimedEntry; accept routes it to the
 * TimedDirectoryEntry overload.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.transfer.Transfer;

public final class TimedDirectoryEntry extends TimedEntry {

    public TimedDirectoryEntry(Transfer transfer, String name, long start, long end) {
        super(transfer, name, start, end);
    }

    public void accept(EntryVisitor visitor) {
        visitor.visit(this);
    }
}
