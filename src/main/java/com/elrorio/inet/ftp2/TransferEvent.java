package com.elrorio.inet.ftp2;

/**
 * A file transfer ended: the file, its size and whether it was an upload.
 */
public class TransferEvent extends Event2 {

    private final String name;
    private final long size;
    private final boolean upload;

    public TransferEvent(Object origin, String name, long size, boolean upload) {
        super(origin);
        this.name = name;
        this.size = size;
        this.upload = upload;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isUpload() {
        return upload;
    }

    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
