package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;

/**
 * Command that travels in a packet of the session's transport; the transport numbers its packets.
 */
public abstract class CommandBase extends Command
{
    /**
     * Most bytes of a command's data that its parameter string shows.
     */
    protected static final int DUMP_LENGTH = 32;

    /**
     * Number of the packet that carries this command.
     */
    protected long sequenceNumber;

    protected CommandBase(Session session)
    {
        super(session);
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    /**
     * The constructor does not set it, so it is 0 until set.
     */
    public void setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Returns how many of the given number of data bytes a parameter string shows.
     *
     * @param length number of bytes
     * @return bytes to show
     */
    protected static int dumpLength(int length)
    {
        // At most DUMP_LENGTH bytes: 100 gives 32, and 10 gives 10.
        return Math.min(length, DUMP_LENGTH);
    }
}
