/*
 * A byte-array command whose label and labelBytes are passed to the superclass by every
 * constructor. The payload is held as bytes and encoded or decoded with the charset in strings[1].
 * getText is the same as getPayloadString, and getParametersString appends the decoded text to the
 * superclass's parameters. accept routes the message to a TextMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextMessage extends AbstractByteArrayCommand
{
/*--------------------------------------------------
        * Fields
     *--------------------------------------------------*/

    public static final String label;

    /**
     * The encoded form of label. Every instance passes this same array to the superclass.
     */
    public static final byte[] labelBytes;

    private final byte[] payload;

    private static final String[] strings;

    /**
     * strings must be assigned before labelBytes, because encoding the label uses strings[1].
     */
    static
    {
        String[] values = new String[2];
        label = decodeString(toMaskedChars(""));
        values[0] = decodeString(toMaskedChars(""));
        values[1] = decodeString(toMaskedChars(""));
        strings = values;
        labelBytes = StringTools.encode(label, strings[1]);
    }

/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public TextMessage(Session session, long length, boolean emptyArgument, byte[] payload)
    {
        super(session, length, labelBytes, emptyArgument);
        // The payload must be non-null and is stored without copying.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public TextMessage(Session session, long length, boolean emptyArgument, String payload)
    {
        this(session, length, emptyArgument, StringTools.encode(payload, strings[1]));
    }

    public TextMessage(Session session, String text)
    {
        // Text messages built this way always use length 0 and emptyArgument false.
        this(session, 0, false, text);
    }

/*--------------------------------------------------
        * Properties
     *--------------------------------------------------*/

    public byte[] getPayload()
    {
        return payload;
    }

    public String getPayloadString()
    {
        return StringTools.decode(payload, strings[1]);
    }

    public String getText()
    {
        return getPayloadString();
    }

    @Override
    public String getParametersString()
    {
        // The superclass text comes first, then strings[0], then the decoded payload.
        return super.getParametersString() + strings[0] + getPayloadString();
    }

/*--------------------------------------------------
        * Handlers methods
     *--------------------------------------------------*/

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((TextMessageHandler) eventHandler).onTextMessage(this);
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static char[] toMaskedChars(String s)
    {
        // Only a one-character input is XORed with the mask.
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x52;
        }
        return cc;
    }

    private static String decodeString(char[] c)
    {
        {
            // Each character is XORed in place with one of five keys chosen by position, and the
            // string is interned.
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x7F : i % 5 == 1 ?
                    0x7C : i % 5 == 2 ?
                    0x06 : i % 5 == 3 ?
                    0x5F : 0x52;
            }
        }
        return new String(c).intern();
    }

}
