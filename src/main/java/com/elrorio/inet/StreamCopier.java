/*
 * Copies characters from a Reader to a Writer one read() at a time. It keeps a running total and a
 * count since the last report. After each write, once that count reaches softLimit, the listener
 * gets the owner, the count and the total, and the count resets to 0. The Writer is flushed at the
 * end, and neither stream is closed.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

class StreamCopier
{
    private final Reader in;
    private final Writer out;
    private final TransferListener listener;
    /**
     * Report threshold. For example, with 4 and ten characters, reports fire at (4, 4) and (4, 8),
     * and the last two characters are never reported. A value of 0 or less reports after every
     * character.
     */
    private final int softLimit;

    /**
     * Total characters read over the copier's life; it is never reset.
     */
    private long currentSize;
    private int currentSoSize;
    final AsciiTransferStrategy owner;

    public StreamCopier(AsciiTransferStrategy owner, Reader in, Writer out, TransferListener listener,
                        int softLimit)
    {
        this.owner = owner;
        this.in = in;
        this.out = out;
        this.listener = listener;
        this.softLimit = softLimit;
    }

    public void copy() throws IOException
    {
        int b = 0;

        // Stops only when read() returns -1; IOExceptions propagate without a flush.
        while ((b = readByte()) != -1)
        {
            out.write(b);
            reportProgress();
        }

        out.flush();
        return;
    }

    private int readByte() throws IOException
    {
        int b = in.read();

        if (b == -1)
        {
            return b;
        }

        // Both counters advance only for real characters, never for the end-of-stream value.
        currentSize++;
        currentSoSize++;
        return b;
    }

    private void reportProgress()
    {
        // Checked after the write, so the reported count includes the character just written.
        if (currentSoSize >= softLimit)
        {
            listener.dataTransferred(owner, currentSoSize, currentSize);
            currentSoSize = 0;
        }
    }
}
