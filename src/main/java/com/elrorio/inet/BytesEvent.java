package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Raw block of bytes.
 *
 */
public class BytesEvent extends AbstractDataCommand {

    private final byte[] data;

    /**
     * Static holder for all detail message strings.
     */
    private final static String[] strings = {

            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Creates an event with the given data.
     *
     * @param offset Offset of this event.
     * @param data The data for this event instance.
     */
    public BytesEvent(Session session, long offset, byte[] data ) {

        super( session, offset );

        Assert.notNull( data );
        this.data = data;
    }

    /**
     * Constructs an event with the given text.
     *
     * @param text Some string text to send.
     */
    public BytesEvent(Session session, String text) {

        this( session, nextId(session), StringTools.encode( text, strings[0] ) );
    }

    public byte[] getData() {

        return( data );
    }

    /**
     * Retrieves the data represented as a string.
     */
    public String getText() {

        return StringTools.decode( data, strings[0] );
    }

    public String getName() {

        return strings[1];
    }

    public String getParametersString() {

        return strings[3] + sequenceNumber + strings[2] + getText();
    }

    protected void accept( EventHandler handler ) {

        ((BytesEventHandler)handler).onBytes( this );
    }

    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x62);

        return chars;
    }

    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x33);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0x59);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x7a);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x7b);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x62);
                break;
            }

        return (new String(chars)).intern();
    }
}
