/*
 * Command with no parameters whose name is a single interned string built at class load by toChars
 * and decode; accept passes it to a NoopEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Event without parameters.
 */
public final class NoopEvent extends Command {

    /**
     * Computed once when the class loads and shared by every instance.
     */
    private static final String NAME = decode(toChars(""));

    /**
     * Constructs an event.
     */
    public NoopEvent( Session session ) {

        super( session );

    }


    public String getName() {

        return NAME;
    }

    public String getParametersString() {

        return "";
    }

    protected void accept( EventHandler handler ) {

        ((NoopEventHandler)handler).onNoop( this );
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x43.
     */
    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x43);

        return chars;
    }

    /**
     * Keys by index modulo 5 are 0x3d, 0x7a, 0x3d, 0x74 and 0x43, so indexes 0 and 2 both use
     * 0x3d.
     */
    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x74);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0x7a);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x3d);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x3d);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x43);
                break;
            }

        return (new String(chars)).intern();
    }
}
