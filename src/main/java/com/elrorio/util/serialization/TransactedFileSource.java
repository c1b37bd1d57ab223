/*
 * Supplies the streams for one file through a commons-transaction FileResourceManager, so each
 * input or output stream runs inside its own transaction, which is committed when that stream is
 * closed. Both stream getters turn any failure while starting the transaction or opening the
 * resource into an IOException via IOTools. toString combines the file and the manager with two
 * fixed text parts built once at class load.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;

public class TransactedFileSource extends FileSource
{

    /**
     * Required: the constructor rejects null through Assert.notNull, before either stream getter
     * can use it.
     */
    private final FileResourceManager manager;

    private static final String[] toStringParts = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public TransactedFileSource(File file, FileResourceManager manager)
    {
        super(file);

        Assert.notNull(manager);
        this.manager = manager;
    }

    public TransactedFileSource(String path, FileResourceManager manager)
    {
        this(new File(path), manager);
    }    

    public InputStream getInputStream() throws IOException
    {
        try
        {
            return new TransactedInputStream(file, manager);
        }
        catch (Exception e)
        {
            throw IOTools.ioException(e);
        }
    }

    public OutputStream getOutputStream() throws IOException
    {
        try
        {
            return new TransactedOutputStream(file, manager);
        }
        catch (Exception e)
        {
            throw IOTools.ioException(e);
        }
    }

    public String toString()
    {
        return toStringParts[1] + file + toStringParts[0] + manager + "";
    }

    /**
     * Only a one-character string is changed, by XOR with '>'. Empty or longer input passes
     * through unchanged.
     */
    private static char[] toXorChars(String toString)
    {
        char[] result = toString.toCharArray();
        if (result.length == 1)
        {
            result[0] ^= '>';
        }
        return result;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5, then
     * returns the interned string.
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            char c = chars[i];
            int xor;
            switch (i % 5)
            {
                case 0:
                    xor = 64;
                    break;
                case 1:
                    xor = 84;
                    break;
                case 2:
                    xor = 46;
                    break;
                case 3:
                    xor = 3;
                    break;
                default:
                    xor = 62;
                    break;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
