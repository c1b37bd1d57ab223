package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the space separated tokens of a command line. A token is written in the given
 * charset, after a space when it follows another token, and in double quotes when quoted (a quote in
 * it doubled). The codecs of the line commands read and write their fields with it.
 */
public final class CodecIo
{
    /**
     * Only static methods; no instances.
     */
    private CodecIo()
    {
    }

    /**
     * Writes one token.
     *
     * @param value     token
     * @param charset   charset of the line
     * @param quoted    whether the token is written in quotes
     * @param separated whether a space goes before it
     * @param out       stream
     * @throws IOException if writing fails
     */
    public static void writeToken(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        // The space goes before the token, never after it, so the first token of a line is written
        // with separated false.
        if (separated)
        {
            out.write(' ');
        }
        if (quoted)
        {
            out.write('"');
            // Each quote inside is doubled: a"b is written as "a""b".
            out.write(value.replace("\"", "\"\"").getBytes(charset));
            out.write('"');
        }
        else
        {
            out.write(value.getBytes(charset));
        }
    }

    /**
     * Same as writeToken; the other write methods below are too.
     */
    public static void write(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    public static void writeField(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    public static void writeString(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    public static void writeTags(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    public static void writeLine(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    public static void writeCommand(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException
    {
        writeToken(value, charset, quoted, separated, out);
    }

    /**
     * Reads the next token: up to the next space, or, for the last token, the rest of the line.
     *
     * @param in      stream holding the rest of the line
     * @param last    whether the token is the rest of the line
     * @param charset charset of the line
     * @return the token; for the last token null when the line has ended
     * @throws IOException if reading fails
     */
    public static String readToken(InputStream in, boolean last, String charset) throws IOException
    {
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        // A stream already at its end gives null for the last token, and "" for any other token,
        // so a missing middle field reads as empty.
        int b = in.read();
        if (b < 0)
        {
            return last ? null : "";
        }
        // The space that ends a token is consumed and not kept. The last token keeps its spaces.
        // Two spaces in a row give an empty token: "a  b" reads as "a", "", "b".
        while (b >= 0 && (last || b != ' '))
        {
            token.write(b);
            b = in.read();
        }
        // Quotes are kept as they are; only readString(in, charset) removes them.
        return new String(token.toByteArray(), charset);
    }

    public static String read(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    public static String readField(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    public static String readString(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    public static String readTags(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    public static String readLine(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    public static String readCommandName(InputStream in, boolean last, String charset) throws IOException
    {
        return readToken(in, last, charset);
    }

    /**
     * Reads the next token, or null when the line has ended.
     *
     * @param in      stream holding the rest of the line
     * @param charset charset of the line
     * @return token or null
     * @throws IOException if reading fails
     */
    public static String readOptionalString(InputStream in, String charset) throws IOException
    {
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        // Null only when no byte is left; a space read at once gives "".
        int b = in.read();
        if (b < 0)
        {
            return null;
        }
        while (b >= 0 && b != ' ')
        {
            token.write(b);
            b = in.read();
        }
        return new String(token.toByteArray(), charset);
    }

    /**
     * Reads the next token, in quotes or not, and the space after it.
     *
     * @param in      stream holding the rest of the line
     * @param charset charset of the line
     * @return the token without its quotes; null when the line has ended
     * @throws IOException if the line ends inside quotes
     */
    public static String readString(InputStream in, String charset) throws IOException
    {
        int first = in.read();
        // An unquoted token ends at a space or at the end of the stream, like readToken.
        if (first != '"')
        {
            ByteArrayOutputStream token = new ByteArrayOutputStream();
            for (int b = first; b >= 0 && b != ' '; b = in.read())
            {
                token.write(b);
            }
            // Null only when the stream had already ended; otherwise the token, which may be "".
            return first < 0 ? null : new String(token.toByteArray(), charset);
        }
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        while (true)
        {
            int b = in.read();
            if (b < 0)
            {
                // A line that ends inside quotes is an error, not a short token.
                throw new java.io.EOFException();
            }
            // A doubled quote stands for one quote. A single quote ends the token, and the byte
            // read after it is consumed whether it is a space or not. "a""b" c gives a"b, and the
            // next read starts at c.
            if (b == '"')
            {
                b = in.read();
                if (b != '"')
                {
                    break;
                }
            }
            token.write(b);
        }
        return new String(token.toByteArray(), charset);
    }

    /**
     * Same as readString(in, charset).
     */
    public static String readValue(InputStream in, String charset) throws IOException
    {
        return readString(in, charset);
    }
}
