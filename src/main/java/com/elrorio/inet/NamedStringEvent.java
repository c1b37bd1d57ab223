package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event that carries a single string value.
 */
public final class NamedStringEvent extends Command
{
    private final String value;

    private static final String[] strings = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
    };


    /**
     * Initializes <code>NamedStringEvent</code> and sets its properties to supplied arguments.
     * @param socket socket
     * @param value value
     */
    public NamedStringEvent(Session socket, String value)
    {
        super(socket);
        Assert.isValidString(value);
        this.value = value;
    }


    /**
     * Returns the value
     * @return value
     */
    public String getValue()
    {
        return value;
    }


    /* (non-Javadoc)
     * @see Command#getName()
     */
    @Override
    public String getName()
    {
        return strings[0];
    }


    /* (non-Javadoc)
     * @see Command#getParametersString()
     */
    @Override
    public String getParametersString()
    {
        return strings[1] + value;
    }


    /* (non-Javadoc)
     * @see Command#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(EventHandler visitor)
    {
        ((NamedStringEventHandler) visitor).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x55;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= '}';
                    break;
                case (1):
                    ch ^= 15;
                    break;
                case (2):
                    ch ^= 7;
                    break;
                case (3):
                    ch ^= '_';
                    break;
                default:
                    ch ^= 'U';
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
