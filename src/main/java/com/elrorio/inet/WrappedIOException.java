/*
 * An IOException whose Exception constructor flattens another exception into the message text. The
 * text is a constant, the wrapped class name, a second constant and the wrapped message. No cause
 * is set, and a null exception fails with NullPointerException on getClass.
 */
package com.elrorio.inet;

import java.io.IOException;

public class WrappedIOException extends IOException
{
/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public WrappedIOException()
    {
    }

    public WrappedIOException(String message)
    {
        super(message);
    }

    public WrappedIOException(Exception exception)
    {
        // A null message from the wrapped exception is concatenated as the text "null".
        this(strings[1] + exception.getClass().getName() + strings[0] + exception.getMessage());
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    /**
     * XORs a single-character input with this class's mask; other lengths are unchanged.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x13;
        }
        return cc;
    }

    /**
     * XORs each character in place with a key cycling through five values by index, then returns
     * the interned string.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x0A : i % 5 == 1 ?
                    0x0F : i % 5 == 2 ?
                    0x75 : i % 5 == 3 ?
                    0x29 : 0x13;
            }
        }
        return new String(c).intern();
    }

}
