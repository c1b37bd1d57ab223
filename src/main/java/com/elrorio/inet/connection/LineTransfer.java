/*
 * Copies a remote file as text, one line at a time, in line mode, passing code 1 to
 * AbstractTransfer. openSource and openSink open remote handles for reading or writing at a byte
 * offset. transferBuffer decodes lines from the source with one encoding and writes them to the
 * sink with another. The inherited state field decides which side uses the session's configured
 * encoding. Progress is counted in characters and reported after each line, and the loop stops at
 * end of input or when the session is cancelled.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileHandle;
import com.elrorio.inet.file.FileResource;
import com.elrorio.inet.file.HandleInputStream;
import com.elrorio.inet.file.HandleOutputStream;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class LineTransfer extends AbstractTransfer
{
    /**
     * The fallback encoding when no system property overrides it; built directly, not from the
     * strings table.
     */
    private static final String defaultEncoding = decode(toChars(""));
    private static final int LINE_MODE = 1;
    final RemoteFileClient session;
    private static final String[] strings;

    public LineTransfer(RemoteFileClient session)
    {
        super(session, LINE_MODE);
        this.session = session;
    }

    @Override
    protected void transferBuffer(InputStream i, OutputStream o, byte[] buf)
            throws ClientException
    {
        // Counters are reset on every call, so progress and timing describe only this transfer.
        bytesTransferred = 0;
        startTime = System.currentTimeMillis();
        LineReader reader = createReader(i);
        LineWriter writer = createWriter(o);
        try
        {
            String line = reader.readLine();
            // Cancellation is checked between lines; a cancelled transfer still sets endTime, but
            // an IOException leaves it unset.
            while (line != null && !session.isCancelled())
            {
                // A line is written with a terminator only if the source line had one, so a file
                // without a trailing newline stays that way.
                if (reader.hasDelimiter())
                {
                    writer.writeLine(line);
                }
                else
                {
                    writer.write(line);
                }
                // Counts characters, not bytes: with UTF-8, "héllo" adds 5 here although it is 6
                // bytes.
                bytesTransferred += ((long) line.length());
                reportProgress();
                line = reader.readLine();
            }
            endTime = System.currentTimeMillis();
        }
        catch (java.io.IOException ioException)
        {
            throw new ClientException(ioException.getMessage(), ioException);
        }
        finally
        {
            // Both streams are closed on success, cancellation and failure alike.
            reader.safeClose();
            writer.safeClose();
        }
    }

    @Override
    protected InputStream openSource(FileResource resource, long offset)
            throws IOException
    {
        // Opens only an existing file, with read access, and seeks so a transfer can resume at
        // offset.
        OpenOptions options = new OpenOptions();
        options.setOpenExisting(true);
        AccessMask mask = new AccessMask();
        mask.setReadData(true);
        mask.setReadAttributes(true);
        mask.setSynchronize(true);
        FileHandle handle = resource.open(mask, options);
        handle.seek(offset);
        return new HandleInputStream(handle);
    }

    @Override
    protected OutputStream openSink(FileResource resource, long offset)
            throws IOException
    {
        // Offset 0 truncates and writes from the start; any other offset turns on append and
        // seeks, e.g. offset 1024 gives append true, truncate false and a seek to 1024.
        OpenOptions options = new OpenOptions();
        options.setOpenOrCreate(true);
        options.setAppend(offset != 0);
        AccessMask mask = new AccessMask();
        mask.setAppendData(offset != 0);
        mask.setWriteData(true);
        mask.setTruncate(offset == 0);
        mask.setWriteAttributes(true);
        mask.setSynchronize(true);
        FileHandle handle = resource.open(mask, options);
        handle.seek(offset);
        return new HandleOutputStream(handle);
    }

    /**
     * A system property named by strings[0] overrides the built-in default.
     */
    private String getDefaultEncoding()
    {
        if (System.getProperty(strings[0]) != null)
        {
            return System.getProperty(strings[0]);
        }
        return defaultEncoding;
    }

    private LineReader createReader(InputStream source)
    {
        // State 0 reads with the default encoding and writes with the configured one; any other
        // state swaps them, so the configured encoding always sits on the side createWriter or
        // createReader chooses by state.
        String encoding = (state == 0 ? getDefaultEncoding() : getConfiguredEncoding());
        return new LineReader(new BufferedInputStream(source), encoding);
    }

    /**
     * Order of preference: the server extension named strings[1], then
     * session.getLineTerminator(), then the default encoding.
     */
    private String getConfiguredEncoding()
    {
        ProtocolClient connection = RemoteFileClient.getConnection(session);
        if (connection.getExtensionText(strings[1]) != null)
        {
            return connection.getExtensionText(strings[1]);
        }
        else if (session.getLineTerminator() != null)
        {
            return session.getLineTerminator();
        }
        return getDefaultEncoding();
    }

    private LineWriter createWriter(OutputStream target)
    {
        String encoding = (state == 0 ? getConfiguredEncoding() : getDefaultEncoding());
        return new LineWriter(new BufferedOutputStream(target), encoding);
    }

    /**
     * Builds the two property and extension names used above.
     */
    static
    {
        String being = "";
        strings = new String[]{
                decode(toChars(being)),
                decode(toChars(being))
        };
    }

    /**
     * XOR with zero changes nothing, so a single-character input is XORed with 24 only.
     */
    private static char[] toChars(final String arg)
    {
        char[] out = arg.toCharArray();
        if (out.length == 1)
        {
            out[0] = (char) (out[0] ^ 0 ^ 24 ^ 0 ^ 0);
        }
        return out;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decode(final char[] out0)
    {
        final char[] out = out0;
        for (int i = 0, n = out.length; i < n; i++)
        {
            int index = i % 5;
            char c = out[i];
            switch (index)
            {
                case 0:
                    c = ((char) (c ^ 1));
                    break;
                case 1:
                    c = ((char) (c ^ 60));
                    break;
                case 2:
                    c = ((char) (c ^ 52));
                    break;
                case 3:
                    c = ((char) (c ^ 36));
                    break;
                default:
                    c = ((char) (c ^ 24));
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
