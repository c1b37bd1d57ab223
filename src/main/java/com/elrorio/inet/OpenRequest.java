package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A request of the file transfer client to open a file: the path, the open
 * flags and the attributes of a file that it creates. The
 * {@link StatusMessageSerializer} reads it; {@link FileRequestHandler} serves it.
 */
public class OpenRequest extends AbstractDataCommand {

    /** Opens the file for reading. */
    public static final int READ = 0x01;
    /** Opens the file for writing. */
    public static final int WRITE = 0x02;
    /** Writes go to the end of the file. */
    public static final int APPEND = 0x04;
    /** Creates the file if it does not exist. */
    public static final int CREATE = 0x08;
    /** Truncates an existing file. */
    public static final int TRUNCATE = 0x10;
    /** Fails if the file exists. */
    public static final int EXCLUSIVE = 0x20;

    private final byte[] data;
    private final int flags;
    private final CommandPayload payload;

    /**
     * data and payload must be non-null. flags are stored as given, with no check for unknown
     * bits.
     */
    public OpenRequest(Session session, long id, byte[] data, int flags, CommandPayload payload) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
        this.flags = flags;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public long getRequestId() {
        return id;
    }

    /** The path as the client sent it. */
    public byte[] getData() {
        // Returns the stored array itself, so changes to it also change what getPath returns.
        return data;
    }

    public String getPath() {
        // Decodes with the platform's default charset, so non-ASCII bytes may give different paths
        // on different JVMs.
        return new String(data);
    }

    public int getFlags() {
        return flags;
    }

    /** The attributes of a file that the request creates. */
    public CommandPayload getPayload() {
        return payload;
    }

    public boolean isRead() {
        return (flags & READ) != 0;
    }

    public boolean isWrite() {
        return (flags & WRITE) != 0;
    }

    public boolean isCreate() {
        return (flags & CREATE) != 0;
    }

    public boolean isTruncate() {
        return (flags & TRUNCATE) != 0;
    }

    public boolean isExclusive() {
        return (flags & EXCLUSIVE) != 0;
    }

    /** @return <code>true</code> if writes append to the file */
    public boolean getAccessMode() {
        // Tests the APPEND bit only, not READ or WRITE.
        return (flags & APPEND) != 0;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        // Flags print in hex without a prefix: READ|WRITE|CREATE (0x0B) prints as "b".
        return id + " " + getPath() + " " + Integer.toHexString(flags) + " " + payload;
    }

    /**
     * The handler must implement OpenRequestListener, or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((OpenRequestListener) handler).processRequest(this);
    }
}
