package com.elrorio.inet.protocol;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

/**
 * The codecs of a session's commands: reads the command lines of the session with them and writes
 * its commands with them; it writes the session's replies ({@link StatusMessage}) itself.
 */
public class CodecRegistry
{
    private final List codecs = new ArrayList();

    /**
     * Adds a codec.
     *
     * @param codec codec
     */
    public synchronized void add(Codec2 codec)
    {
        Assert.notNull(codec);
        codecs.add(codec);
    }

    /**
     * Adds a codec that a running session offers.
     *
     * @param codec codec
     */
    public void register(Codec2 codec)
    {
        // Does the same as add.
        add(codec);
    }

    /**
     * Returns the codecs in the order they were added.
     *
     * @return codecs
     */
    public synchronized Codec2[] getCodecs()
    {
        // Returns a copy, so readMessage and sendMessage loop over a fixed array while codecs are
        // being added.
        return (Codec2[]) codecs.toArray(new Codec2[codecs.size()]);
    }

    /**
     * Reads the next command line of the session and decodes it with the first codec that knows it.
     *
     * @param session session
     * @return command
     * @throws IOException if the line can't be read or no codec knows it
     */
    public Command readMessage(Session session) throws IOException
    {
        byte[] line = readLine(session.getConnection().getInputStream());
        Codec2[] all = getCodecs();
        // The first match wins: the order of adding decides between codecs that accept the same
        // line.
        for (int i = 0; i < all.length; i++)
        {
            // Each codec gets its own stream over the line, so a codec that declines leaves the
            // line whole for the next.
            Command command = all[i].read(session, new ByteArrayInputStream(line));
            if (command != null)
            {
                return command;
            }
        }
        // The line is shown as ISO-8859-1, so every byte maps to one character.
        throw new ProtocolException(new String(line, "ISO-8859-1"));
    }

    /**
     * Writes a command to the session's connection with the codec of its class; a reply as a reply.
     *
     * @param session session
     * @param command command
     * @throws IOException if it can't be written or no codec knows its class
     */
    public void sendMessage(Session session, Command command) throws IOException
    {
        // Replies bypass the codecs, so no codec has to be registered for StatusMessage.
        if (command instanceof StatusMessage)
        {
            OutputStream out = session.getConnection().getOutputStream();
            out.write(formatReply((StatusMessage) command).getBytes("UTF-8"));
            out.flush();
            return;
        }
        Codec2[] all = getCodecs();
        for (int i = 0; i < all.length; i++)
        {
            // Needs an exact class match: a subclass of a codec's command class is not written by
            // that codec.
            if (all[i].getCommandClass() == command.getClass())
            {
                OutputStream out = session.getConnection().getOutputStream();
                all[i].write(command, out);
                out.flush();
                return;
            }
        }
        throw new ProtocolException(command.getName());
    }

    /**
     * A reply as RFC 959 writes it: "code text" on one line; a text of several lines as "code-first",
     * the lines between, "code last". Sent in UTF-8, as RFC 2640 (whose LANG the FTP server offers) wants.
     */
    private static String formatReply(StatusMessage reply)
    {
        // The -1 keeps trailing empty strings. "a\nb\nc" with code 200 gives "200-a", "b", "200
        // c", and a single line "ok" gives "200 ok".
        String[] lines = reply.getMessage().split("\r?\n", -1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            if (i == 0 || i == lines.length - 1)
            {
                text.append(reply.getCode()).append(i == lines.length - 1 ? ' ' : '-');
            }
            text.append(lines[i]).append("\r\n");
        }
        return text.toString();
    }

    private static byte[] readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads up to LF. A stream that ends first throws EOFException and drops the partial line.
        for (int b = in.read(); b != '\n'; b = in.read())
        {
            if (b < 0)
            {
                throw new EOFException();
            }
            line.write(b);
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        // Strips a single trailing CR, so lines ending in CRLF and in a bare LF both work.
        if (length > 0 && bytes[length - 1] == '\r')
        {
            length--;
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }
}
