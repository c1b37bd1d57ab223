/*
 * Models a command that carries one long value. getParametersString reports it together with the
 * sequence number inherited from CommandBase, which is filled in through setSequenceNumber, and
 * PacketCodec2 calls that when it sends or receives a command. accept hands the command to a
 * LongRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet:
//            LongRequestHandler

public final class LongRequest extends CommandBase
{

    public LongRequest(Session session, long l)
    {
        super(session);
        value = l;
    }

    public long getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return strings[2];
    }

    @Override
    public String getParametersString()
    {
        // Uses the sequence number as it stands at call time, so before the command passes through
        // PacketCodec2 this shows whatever value CommandBase started with.
        return strings[1] + sequenceNumber + strings[0] + value;
    }

	/**
	 * The cast relies on the handler being a LongRequestHandler. Any other type raises
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((LongRequestHandler) eventhandler).handle(this);

	}

    /**
     * Only a one-char input is altered, by XOR with 0x78.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x78);
        }
        return chars;
    }

    /**
     * XOR keys cycle by index mod 5 through 98, 60, 68, 45 and 120, applied in place on the given
     * array, which is then interned as a String.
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
                key = 98;
                break;

            case 1: // '\001'
                key = 60;
                break;

            case 2: // '\002'
                key = 68;
                break;

            case 3: // '\003'
                key = 45;
                break;

            default:
                key = 120;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * strings[2] is the command name, and strings[1] and strings[0] are the labels before the
     * sequence number and before the value.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };
    private final long value;

}
