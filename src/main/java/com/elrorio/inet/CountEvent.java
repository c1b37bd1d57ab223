/*
 * Command carrying a count that is set once at construction and is never negative. Its name and
 * parameter text come from a table built at class load, and accept passes the event to a
 * CountEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event holding a non-negative count.
 */
public final class CountEvent extends Command {

    private final long count;

    /**
     * Static holder for all detail message strings.
     */
    private final static String[] strings = {

            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Constructs an event with the given count.
     *
     * @param count Non-negative count.
     */
    public CountEvent( Session session, long count ) {

        super( session );

        // Zero passes, but a negative count fails with strings[0] as the message before the field
        // is set.
        Assert.greaterOrEqual( count, 0L, strings[0] );
        this.count = count;
    }

    public long getCount() {

        return count;
    }
    public String getName() {

        return strings[2];
    }

    public String getParametersString() {

        // Concatenates strings[1] with the count in decimal, so a count of 42 gives strings[1]
        // followed by 42.
        return strings[1] + count;
    }

    protected void accept( EventHandler handler ) {

        ((CountEventHandler)handler).onCount( this );
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x1e; inputs of other lengths pass
     * through unchanged.
     */
    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x1e);

        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5: 0x73, 0x38, 0x70, 0x49 and
     * 0x1e for remainders 0 to 4, so index 7 uses 0x70. The result is interned.
     */
    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x49);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0x38);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x73);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x70);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x1e);
                break;
            }

        return (new String(chars)).intern();
    }
}
