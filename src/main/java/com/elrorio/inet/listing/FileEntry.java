/*
 * Holds one named file listing entry with an integer size, tied to a transfer through the base
 * class; visitors receive it through the FileEntry overload.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.transfer.Transfer;
import com.elrorio.util.Assert;

public final class FileEntry extends BaseEntry{

    private String name;
    private int size;

    public FileEntry(Transfer transfer, String name, int size) {
        super(transfer);
        // Rejects a name that fails the shared string check before any field is assigned.
        Assert.isValidString(name);
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void accept(EntryVisitor visitor) {
        visitor.visit(this);
    }
}
