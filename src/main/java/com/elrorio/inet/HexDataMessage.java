/*
 * A command that carries a byte array and shows it as hex. getParametersString joins
 * sequenceNumber and a hex dump of the data between two constants; the dump covers only the first
 * dumpLength(data.length) bytes. accept routes the message to a HexDataHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataMessage extends CommandBase
{
/*--------------------------------------------------
        * Fields
     *--------------------------------------------------*/

    private final byte[] data;

/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public HexDataMessage(Session session, byte[] data)
    {
        super(session);
        // The data must be non-null; the array is kept as passed, not copied.
        Assert.notNull(data);
        this.data = data;
    }

/*--------------------------------------------------
        * Properties
     *--------------------------------------------------*/

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return strings[2];
    }

    @Override
    public String getParametersString()
    {
        // Formats from offset 0 for dumpLength(data.length) bytes, so the string can show fewer
        // bytes than getData returns.
        return strings[1] + sequenceNumber + strings[0] +
            new HexFormat().format(data, 0, dumpLength(data.length));
    }

/*--------------------------------------------------
        * Handlers methods
     *--------------------------------------------------*/

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((HexDataHandler) eventHandler).onHexData(this);
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    /**
     * Only a one-character input gets the XOR mask; anything else is returned unchanged.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x18;
        }
        return cc;
    }

    /**
     * XORs each character in place with a key cycling through five values by index, and interns
     * the result.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x01 : i % 5 == 1 ?
                    0x7F : i % 5 == 2 ?
                    0x68 : i % 5 == 3 ?
                    0x1A : 0x18;
            }
        }
        return new String(c).intern();
    }

}
