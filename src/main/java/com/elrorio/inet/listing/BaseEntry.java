package com.elrorio.inet.listing;

import com.elrorio.inet.transfer.Transfer;

/**
 * An entry of a listing (a file, a folder, their times, a range of a file) of the transfer it
 * belongs to; handed to an {@link EntryVisitor}.
 */
public abstract class BaseEntry {

    /**
     * The transfer this entry belongs to, set once at creation.
     */
    private final Transfer transfer;

    protected BaseEntry(Transfer transfer) {
        this.transfer = transfer;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    /**
     * Each kind of entry hands itself to the visitor.
     */
    public abstract void accept(EntryVisitor visitor);
}
