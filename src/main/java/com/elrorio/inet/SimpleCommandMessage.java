/*
 * Models a parameterless command whose name is computed once when the class loads.
 * getParametersString is always empty, and accept passes the command to a RequestHandler7.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet:
//            RequestHandler7

public final class SimpleCommandMessage extends Command
{

    public SimpleCommandMessage(Session session)
    {
        super(session);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getParametersString()
    {
        return "";
    }

	/**
	 * The handler must be a RequestHandler7, since the cast throws ClassCastException for any
	 * other type.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((RequestHandler7) eventhandler).handle(this);

	}

    /**
     * Alters only a single-char input, by XOR with 0x1D.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x1D);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with 91, 104, 56, 59 or 29 according to its index mod 5, and the
     * result is interned.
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
                key = 91;
                break;

            case 1: // '\001'
                key = 104;
                break;

            case 2: // '\002'
                key = 56;
                break;

            case 3: // '\003'
                key = 59;
                break;

            default:
                key = 29;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * Shared by all instances and returned unchanged by getName.
     */
    private static final String name = decodeString(encodeChars(""));

}
