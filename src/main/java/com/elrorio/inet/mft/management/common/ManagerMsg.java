package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Command;

/**
 * Base class of the messages that the management clients and the server exchange.
 * Each message carries the id that pairs a request with its reply; the
 * {@link ManagerMsgAssembler} registered for its class writes and reads its body.
 */
public abstract class ManagerMsg extends Command {

    /** Longest part of a message's data that its parameters string shows. */
    private static final int MAX_DUMP_SIZE = 64;

    public static boolean flag;

    /**
     * The id is final, so the value that pairs a request with its reply cannot change after
     * construction.
     */
    protected final long id;

    protected ManagerMsg(Session session, long id) {
        super(session);
        this.id = id;
    }

    /**
     * Returns the message id.
     *
     * @return message id
     */
    public long getId() {
        return id;
    }

    /**
     * Returns how much of a data block of the given size a parameters string shows.
     *
     * @param size size of the data
     * @return the size to show
     */
    protected int adjustSize(int size) {
        // For example, a 1000-byte block shows 64 bytes and a 10-byte block shows 10. A negative
        // size is passed back unchanged.
        return Math.min(size, MAX_DUMP_SIZE);
    }
}
