/*
 * Models a command that carries one string argument, checked by Assert.isValidString when the
 * command is built. getName returns a fixed label, getParametersString puts a second label in
 * front of the value, and accept passes the command to a StringRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet:
//            StringRequestHandler

public final class StringArgCommandMessage extends Command
{

    public StringArgCommandMessage(Session session, String s)
    {
        super(session);
        // The check happens once at construction, and value is final, so the string getValue
        // returns is always one that passed it.
        Assert.isValidString(s);
        value = s;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        // Concatenates directly, with no separator added beyond what strings[1] holds.
        return strings[1] + value;
    }

	/**
	 * The cast requires a StringRequestHandler and throws ClassCastException for any other handler
	 * type.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((StringRequestHandler) eventhandler).handle(this);

	}

    /**
     * Single-char strings are XORed with 0x2C; longer ones come back unchanged as char arrays.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x2C);
        }
        return chars;
    }

    /**
     * In-place XOR using keys 47, 48, 36, 125 and 44 chosen by index mod 5, returned as an
     * interned String.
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
                key = 47;
                break;

            case 1: // '\001'
                key = 48;
                break;

            case 2: // '\002'
                key = 36;
                break;

            case 3: // '\003'
                key = 125;
                break;

            default:
                key = 44;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    public static final String emptyStringOne = "";
    public static final String emptyStringTwo = "";
    public static final String emptyStringThree = "";
    public static final String emptyStringFour = "";
    private final String value;
    /**
     * strings[0] is the command name and strings[1] is the label put before the value.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
