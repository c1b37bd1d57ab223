/*
 * Moves text between a local stream and the connection while rewriting line ends. copy turns local
 * separators into CR LF and optionally deflates the result. transfer optionally inflates and turns
 * CR LF into local separators. Both hand the rewriting to DelimiterReplacer and count raw bytes
 * read from their source. In a finally block they report that count and any caught error to the
 * listener. copy closes its source, and transfer closes its destination.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.IOTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@link Transfer} of a text file: lines end with CR LF on the connection and with the local line
 * separator in the file; deflated on the connection when compressed.
 */
public class AsciiTransferStrategy implements Transfer
{
    private static final String NETWORK_LINE_END = "\r\n";
    private static final String CHARSET = CompressingTextCodec.defaultCharset;
    private static final int REPORT_SIZE = 8192;

    private final boolean compressed;

    public AsciiTransferStrategy()
    {
        this(false);
    }

    public AsciiTransferStrategy(boolean compressed)
    {
        this.compressed = compressed;
    }

    public void copy(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        CountingInput counted = new CountingInput(from);
        try
        {
            // A deflater exists only when compressed; finish below then writes its last data
            // without closing the connection stream.
            DeflaterOutputStream deflater = compressed ? new DeflaterOutputStream(to) : null;
            Reader reader = new InputStreamReader(counted, CHARSET);
            Writer writer = new OutputStreamWriter(deflater != null ? deflater : to, CHARSET);
            new DelimiterReplacer(this, reader, writer, listener, System.lineSeparator(), NETWORK_LINE_END,
                                  REPORT_SIZE).replaceDelimited();
            if (deflater != null)
            {
                deflater.finish();
            }
            to.flush();
        }
        catch (Throwable e)
        {
            // Catching Throwable hands every failure to the listener, so copy returns normally
            // even on error.
            error = e;
        }
        finally
        {
            // The source is closed even on failure, before the listener hears of completion.
            IOTools.close(from);
            listener.transferCompleted(this, counted.count, error);
        }
    }

    public void transfer(InputStream from, OutputStream to, TransferListener listener)
    {
        Throwable error = null;
        CountingInput counted = new CountingInput(from);
        try
        {
            // The counter sits below the inflater, so a compressed transfer reports bytes taken
            // from the connection, not inflated bytes.
            Reader reader = new InputStreamReader(compressed ? new InflaterInputStream(counted) : counted, CHARSET);
            Writer writer = new OutputStreamWriter(to, CHARSET);
            new DelimiterReplacer(this, reader, writer, listener, NETWORK_LINE_END, System.lineSeparator(),
                                  REPORT_SIZE).replaceDelimited();
        }
        catch (Throwable e)
        {
            error = e;
        }
        finally
        {
            // Here the destination is closed, not the source, so the caller still owns the
            // connection stream.
            IOTools.close(to);
            listener.transferCompleted(this, counted.count, error);
        }
    }

    /**
     * Stream that counts the bytes read through it.
     */
    private static final class CountingInput extends FilterInputStream
    {
        /**
         * Read by the outer class after the stream is done and passed to transferCompleted.
         */
        long count;

        CountingInput(InputStream in)
        {
            super(in);
        }

        public int read() throws IOException
        {
            int b = super.read();
            // The -1 at end of stream is not counted.
            if (b >= 0)
            {
                count++;
            }
            return b;
        }

        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            int n = super.read(buffer, offset, length);
            // Only a positive count is added; a result of -1 or 0 leaves the total unchanged.
            if (n > 0)
            {
                count += n;
            }
            return n;
        }
    }
}
