package com.elrorio.util;

/**
 * Hex data format. This class formats byte data in hexadecimal form with optional
 * separators.
 */
public final class HexFormat implements BinaryDataFormat
{
    /**
     * Default separator when formatting data.
     */
    public static final String DEFAULT_SEPARATOR = ":";

    /**
     * Format the specified data.
     *
     * @param data data to format.
     * @return buffer representing formatted data.
     * @see #DEFAULT_SEPARATOR
     */
    public static String formatData(byte[] data)
    {
        return formatData(data, 0, data.length);
    }

    /**
     * Format the specified data.
     *
     * @param data data to format.
     * @param off  offset into data buffer of data to be formatted.
     * @param len  length of data in data buffer to be formatted.
     * @return buffer representing formatted data.
     * @see #DEFAULT_SEPARATOR
     */
    public static String formatData(byte[] data, int off, int len)
    {
        return formatData(data, off, len, DEFAULT_SEPARATOR);
    }

    /**
     * Format the specified data.
     *
     * @param data data to format.
     * @return buffer representing formatted data.
     */
    public static String formatData(byte[] data, String separator)
    {
        return formatData(data, 0, data.length, separator);
    }

    /**
     * Format the specified data.
     *
     * @param data data to format.
     * @param off  offset into data buffer of data to be formatted.
     * @param len  length of data in data buffer to be formatted.
     * @return buffer representing formatted data.
     */
    public static String formatData(byte[] data, int off, int len, String separator)
    {
        HexFormat df = new HexFormat(separator);
        return df.format(data, off, len);
    }

    /**
     * Parse the specified data.
     *
     * @param s data to parse.
     * @return buffer representing the parsed data.
     * @see #DEFAULT_SEPARATOR
     */
    public static byte[] parseData(String s)
    {
        return parseData(s, DEFAULT_SEPARATOR);
    }

    /**
     * Parse the specified data.
     *
     * @param s data to parse.
     * @return buffer representing the parsed data.
     */
    public static byte[] parseData(String s, String separator)
    {
        HexFormat df = new HexFormat(separator);
        return df.parse(s);
    }

    private final String separator;

    /**
     * Creates an instance of this class with the specified separator.
     *
     * @param separator separator to use.
     */
    public HexFormat(String separator)
    {
        Assert.notNull(separator);
        this.separator = separator;
    }

    /**
     * Creates an instance of this class with the default separator.
     *
     * @see #DEFAULT_SEPARATOR
     */
    public HexFormat()
    {
        this(DEFAULT_SEPARATOR);
    }

    /**
     * Formats the specified data.
     *
     * @param data data to format.
     */
    public String format(byte[] data)
    {
        return format(data, 0, data.length);
    }

    /**
     * Formats the specified data.
     *
     * @param data buffer containing the data to format.
     * @param off  starting offset within buffer of data to format.
     * @param len  number of bytes to format.
     */
    public String format(byte[] data, int off, int len)
    {
        Assert.isValidArray(data, off, len);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            if (i > 0)
            {
                result.append(separator);
            }
            result.append(Integer.toHexString(data[off + i] & 0xff));
        }
        return result.toString();
    }

    /**
     * Parses the specified string as though it had been formatted previously.
     *
     * @param data data to parse.
     * @return a <strong>new</strong> buffer representing the parsed data.
     */
    public byte[] parse(String data)
    {
        Assert.notNull(data);

        String[] tokens = StringTools.split(data, separator, false);
        byte[] result = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++)
        {
            result[i] = (byte) Integer.parseInt(tokens[i], 16);
        }
        return result;
    }

}  // end HexFormat class
