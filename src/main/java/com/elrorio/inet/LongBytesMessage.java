/*
 * Carries a byte array under a numeric id that AbstractDataCommand holds. The two-argument
 * constructor draws the id from nextId for the session, and the three-argument one takes it from
 * the caller. getParametersString renders the id and a hex dump of the data between fixed labels,
 * and accept dispatches to a BinaryRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet:
//            AbstractDataCommand, BinaryRequestHandler

public class LongBytesMessage extends AbstractDataCommand
{

    public LongBytesMessage(Session session, long l, byte bytes[])
    {
        super(session, l);
        // A null array is rejected here, so getData and the hex formatting never see null.
        Assert.notNull(bytes);
        // The caller's array is stored by reference, so later changes the caller makes to it show
        // up in getData and getParametersString.
        data = bytes;
    }

    public LongBytesMessage(Session session, byte bytes[])
    {
        // nextId(session) is evaluated before the other constructor runs, so every message built
        // this way gets an id from that session.
        this(session, nextId(session), bytes);
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        // Order of the parts is strings[2], then the id, then strings[1], then the data formatted
        // by HexFormat.
        return strings[2] + id + strings[1] + HexFormat.formatData(data);
    }

	@Override
	protected void accept(EventHandler eventhandler) {
		((BinaryRequestHandler) eventhandler).handle(this);

	}

    /**
     * Single-character inputs get their char XORed with 0x2F, and all other inputs come back as
     * plain char arrays.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x2F);
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each char with a key picked by index mod 5 (89, 39, 15,
     * 15, then 47), and returns it as an interned String.
     */
    private static String decodeString(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        int j = 0;
        char target[];
        for(int k = i; k > j; k = i)
        {
            target = chars;
            int l = j;
            char c = chars[j];
            int key;
            switch(j % 5)
            {
            case 0: // '\0'
                key = 89;
                break;

            case 1: // '\001'
                key = 39;
                break;

            case 2: // '\002'
                key = 15;
                break;

            case 3: // '\003'
                key = 15;
                break;

            default:
                key = 47;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * Indices 0, 1 and 2 are used by getName and getParametersString.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };
    private final byte data[];

}
