/*
 * Command holding a boolean flag and two byte arrays that must both be non-null. Accessors return
 * the raw bytes or decode them to text, and getParametersString joins all three with label strings
 * built once at class load. accept hands the event to an ExchangeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a flag and two blocks of bytes.
 */
public final class ExchangeEvent extends CommandBase {

    /**
     * Both arrays are stored and returned by reference, so later changes a caller makes to them
     * show up in this event.
     */
    private final boolean flag;    
    private final byte[] firstData;
    private final byte[] secondData;

    /**
     * Static holder for all detail message strings.
     */
    private final static String[] strings = {

        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Constructs an event.
     *
     * @param firstData Non-null data.
     * @param secondData Non-null data.
     */
    public ExchangeEvent(Session session, boolean flag, byte[] firstData, byte[] secondData ) {

        super( session );

        this.flag = flag;
        // Each array is checked just before it is stored, so a null first array fails before the
        // second is examined.
        Assert.notNull( firstData );
        this.firstData = firstData;
        Assert.notNull( secondData );
        this.secondData = secondData;
    }

    public boolean isFlag() {

        return flag;
    }

    public byte[] getFirstData() {

        return( firstData );
    }


    /**
     * Retrieves the first data represented as a string.
     */
    public String getFirstText() {

        // Decodes afresh on each call through StringTools with strings[0]; getSecondText does the
        // same for the second array.
        return StringTools.decode( firstData, strings[0] );
    }


    public byte[] getSecondData() {

        return( secondData );
    }


    /**
     * Retrieves the second data represented as a string.
     */
    public String getSecondText() {

        return StringTools.decode( secondData, strings[0] );
    }

    public String getName() {

        return strings[1];
    }

    public String getParametersString() {

        // Built by concatenation, so both arrays are decoded every time this is called.
        return strings[3] + sequenceNumber + strings[2] + flag + strings[4] + getFirstText() + strings[5] + getSecondText();
    }

    protected void accept( EventHandler handler ) {

        ((ExchangeEventHandler)handler).onExchange( this );
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x19.
     */
    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x19);

        return chars;
    }

    /**
     * XORs each char in place by index modulo 5 with 0x62, 0x41, 0x74, 0x0e and 0x19, so index 5
     * uses 0x62, then interns the result.
     */
    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0xe);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0x41);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x62);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x74);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x19);
                break;
            }

        return (new String(chars)).intern();
    }
}
