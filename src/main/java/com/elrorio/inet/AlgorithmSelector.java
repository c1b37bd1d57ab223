package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Name-list of algorithms in order of preference, as a key exchange init packet carries it (the
 * names joined by commas).
 */
public class AlgorithmSelector
{
    private final String[] names;

    public AlgorithmSelector(String[] names)
    {
        Assert.notNull(names);
        // The array is kept as given, so changes to it by the caller change this list.
        this.names = names;
    }

    /**
     * Returns the first name of this list that the other list holds too.
     *
     * @param other the peer's list
     * @return the common name
     * @throws NoSuchElementException if the lists have no name in common
     */
    public String selectCommon(AlgorithmSelector other)
    {
        // Preference follows this list's order, not the peer's. For ("a","b") against ("b","a")
        // the result is "a".
        List others = Arrays.asList(other.names);
        for (int i = 0; i < names.length; i++)
        {
            if (others.contains(names[i]))
            {
                return names[i];
            }
        }
        // The message shows both lists, so it tells why negotiation failed.
        throw new NoSuchElementException(toString() + " / " + other);
    }

    public String toString()
    {
        return join(names);
    }

    /**
     * Returns a name-list's bytes.
     *
     * @param names names
     * @return the names joined by commas
     */
    public static byte[] toBytes(String[] names)
    {
        return join(names).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Returns the names of a name-list's bytes.
     *
     * @param bytes the names joined by commas
     * @return names
     */
    public static String[] toNames(byte[] bytes)
    {
        return split(new String(bytes, StandardCharsets.US_ASCII));
    }

    public static String[] toStrings(byte[] bytes)
    {
        return toNames(bytes);
    }

    /**
     * Returns a name-list's bytes as text.
     *
     * @param bytes the names joined by commas
     * @return text
     */
    public static String format(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static String toDisplayString(byte[] bytes)
    {
        return format(bytes);
    }

    public static String[] readList(InputStream in) throws IOException
    {
        return toNames(readBytes(in));
    }

    public static void writeList(String[] names, OutputStream out) throws IOException
    {
        writeBytes(toBytes(names), out);
    }

    public static byte[] readBytes(InputStream in) throws IOException
    {
        return BinaryData.readBlock(in);
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException
    {
        BinaryData.writeBlock(bytes, out);
    }

    private static String join(String[] names)
    {
        StringBuffer buffer = new StringBuffer();
        // No comma goes before the first name, so a single name has none and an empty array gives
        // an empty string.
        for (int i = 0; i < names.length; i++)
        {
            if (i > 0)
            {
                buffer.append(',');
            }
            buffer.append(names[i]);
        }
        return buffer.toString();
    }

    private static String[] split(String list)
    {
        List result = new ArrayList();
        // An empty string gives no names, not one empty name.
        if (list.length() > 0)
        {
            int start = 0;
            for (int comma = list.indexOf(','); comma >= 0; comma = list.indexOf(',', start))
            {
                result.add(list.substring(start, comma));
                start = comma + 1;
            }
            // The part after the last comma is always added: "a," gives "a" and "", and ",," gives
            // three empty names.
            result.add(list.substring(start));
        }
        return (String[]) result.toArray(new String[result.size()]);
    }
}
