/*
 * Bundles a key, a value and a SessionInfo into one record and moves it to and from a stream. The
 * stream order is fixed: key block, then value block, then the attributes in whatever form
 * SessionInfo writes them. read and write mirror each other, so write's output can be read back by
 * read. The constructor rejects null parts. The getters hand out the stored arrays themselves, so
 * callers share them with the record.
 */
package com.elrorio.inet;

import com.elrorio.util.Arrays;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributedRecord
{
    protected final byte[] key;
    protected final byte[] value;
    protected final SessionInfo attributes;
    /**
     * Text pieces that toString places before the key, the value and the attributes. Each is built
     * once at class load by passing a string through stringToChars and then charsToString.
     */
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public static AttributedRecord read(InputStream data)
            throws IOException
    {
        Assert.notNull(data);

        // The read order has to match write: key block first, then value block, then attributes.
        byte[] key = BinaryData.readBlock(data);
        byte[] value = BinaryData.readBlock(data);
        SessionInfo attributes = SessionInfo.read(data);

        return new AttributedRecord(key, value, attributes);
    }

    public AttributedRecord(byte[] key,
                            byte[] value,
                            SessionInfo attributes)
    {
        Assert.notNull(key);
        this.key = key;

        Assert.notNull(value);
        this.value = value;

        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public byte[] getKey()
    {
        return key;
    }

    public String decodeKey(String encoding)
    {
        return StringTools.decode(key, encoding);
    }

    public byte[] getValue()
    {
        return value;
    }

    public SessionInfo getAttributes()
    {
        return attributes;
    }

    public void write(OutputStream data)
            throws IOException
    {
        Assert.notNull(data);
        BinaryData.writeBlock(key, data);
        BinaryData.writeBlock(value, data);
        attributes.write(data);
    }

    @Override
    public String toString()
    {
        // The key and value bytes are printed with Arrays.toString from the project's util
        // package, and a closing brace ends the text.
        return literals[0] + Arrays.toString(key) +
                literals[1] + Arrays.toString(value) +
                literals[2] + attributes + '}';
    }

    /**
     * Only a one-character string is changed: its single char is XORed with 115 before
     * charsToString applies its own key. Empty or longer strings pass through untouched.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 115;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // Each position j is XORed with a key picked by j % 5. Positions 0 to 3 use 99, 48, 46 and
        // 17, position 4 uses 115, and the cycle then repeats; index 7 gives 7 % 5 = 2, so 46. The
        // array is changed in place and the resulting String is interned.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 99;
                    break;
                case 1:
                    c ^= 48;
                    break;
                case 2:
                    c ^= 46;
                    break;
                case 3:
                    c ^= 17;
                    break;
                default:
                    c ^= 115;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
