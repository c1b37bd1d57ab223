/*
 * Models a command with no parameters. Its name is computed once at class load, its parameter
 * string is always empty, and accept passes it to an EmptyRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet:
//            EmptyRequestHandler

public final class EmptyRequest extends Command
{

    public EmptyRequest(Session session)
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
	 * The cast assumes that the event machinery offers only EmptyRequestHandler instances here.
	 * Any other handler type fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((EmptyRequestHandler) eventhandler).handle(this);

	}

    /**
     * Returns the chars of s unchanged, except that a single-char input is XORed with 0x40.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x40);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (98, 123, 27, 19, then 64), so
     * index 5 reuses 98. It returns the interned result built from the modified array.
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
                key = 123;
                break;

            case 2: // '\002'
                key = 27;
                break;

            case 3: // '\003'
                key = 19;
                break;

            default:
                key = 64;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * Computed once when the class loads and shared by every instance through getName.
     */
    private static final String name = decodeString(encodeChars(""));

}
