/*
 * A data command carrying a raw byte payload. The String constructor encodes the text with the
 * charset in strings[0] and passes nextId(session) as the length argument. getPayloadString
 * decodes with the same charset, so text survives a round trip. getParametersString combines the
 * id with the decoded payload, and accept routes the message to a BinaryMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryMessage extends AbstractDataCommand
{
/*--------------------------------------------------
        * Fields
     *--------------------------------------------------*/

    private final byte[] payload;

/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public BinaryMessage(Session session, long length, byte[] payload)
    {
        super(session, length);
        // The payload must be non-null. The array is stored as given, so later changes by the
        // caller show through getPayload.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public BinaryMessage(Session session, String payloadString)
    {
        this(session, nextId(session), StringTools.encode(payloadString, strings[0]));
    }

/*--------------------------------------------------
        * Properties
     *--------------------------------------------------*/

    public byte[] getPayload()
    {
        // Returns the stored array itself, not a copy.
        return payload;
    }

    public String getPayloadString()
    {
        // Decodes on every call; nothing is cached.
        return StringTools.decode(payload, strings[0]);
    }

    @Override
    public String getName()
    {
        return strings[3];
    }

    @Override
    public String getParametersString()
    {
        // Built as strings[2], then the inherited id, then strings[1], then the decoded payload.
        return strings[2] + id + strings[1] + getPayloadString();
    }

/*--------------------------------------------------
        * Handlers methods
     *--------------------------------------------------*/

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((BinaryMessageHandler) eventHandler).onBinaryMessage(this);
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    /**
     * XORs only a one-character input with this class's mask; other lengths pass through.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x58;
        }
        return cc;
    }

    /**
     * XORs each character in place with a key cycling through five values by index, then interns
     * the result.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x7E : i % 5 == 1 ?
                    0x6E : i % 5 == 2 ?
                    0x3E : i % 5 == 3 ?
                    0x5A : 0x58;
            }
        }
        return new String(c).intern();
    }

}
