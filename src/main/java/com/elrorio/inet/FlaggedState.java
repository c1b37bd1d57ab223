package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Open flags of a file transfer request (binary or text, append, truncate, resume); the same bits
 * tell which fields a file's attributes carry ({@link SessionInfo}).
 */
public class FlaggedState
{
    /**
     * All flags start off.
     */
    private boolean binary;
    private boolean text;
    private boolean append;
    private boolean truncate;
    private boolean autoResume;

    public boolean isBinary()
    {
        return binary;
    }

    /**
     * The setters only turn a flag on; nothing turns one off.
     */
    public void setBinary()
    {
        binary = true;
    }

    public boolean isText()
    {
        return text;
    }

    public void setText()
    {
        text = true;
    }

    public boolean isAppend()
    {
        return append;
    }

    public void setAppend()
    {
        append = true;
    }

    public boolean isTruncate()
    {
        return truncate;
    }

    public void setTruncate()
    {
        truncate = true;
    }

    public boolean isAutoResume()
    {
        return autoResume;
    }

    public void setAutoResume()
    {
        autoResume = true;
    }

    /**
     * Writes the flags as a request carries them.
     */
    public void write(OutputStream out) throws IOException
    {
        UInt32.writeUInt32(getFlags(), out);
    }

    /**
     * Returns the flags as a request carries them.
     *
     * @return flags
     */
    protected int getFlags()
    {
        // Binary 1, text 2, append 4, truncate 8: binary with truncate gives 9.
        int flags = 0;
        if (binary)
        {
            flags |= 1;
        }
        if (text)
        {
            flags |= 2;
        }
        if (append)
        {
            flags |= 4;
        }
        if (truncate)
        {
            flags |= 8;
        }
        if (autoResume)
        {
            // The top bit, so with autoResume the int is negative.
            flags |= 0x80000000;
        }
        return flags;
    }
}
