/*
 * Shared state for timed file and directory entries: a name that must pass the string check, plus
 * start and end values fixed after construction. Being abstract, it leaves accept to each
 * subclass.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.transfer.Transfer;
import com.elrorio.util.Assert;

public abstract class TimedEntry extends BaseEntry{

    private String name;
    private long start;
    private long end;

    protected TimedEntry(Transfer transfer, String name, long start, long end) {
        super(transfer);
        Assert.isValidString(name);
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
