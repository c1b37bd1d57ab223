/*
 * Represents a command with no parameters. Its name is a static text decoded by two XOR helpers
 * when the class loads, and its parameter text is always empty. accept casts the visitor to
 * QuitHandler and calls onQuit, so only a QuitHandler can handle it.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Event without parameters.
 */
public final class ParameterlessEvent extends Command
{
    /**
     * Initialised once when the class loads; every instance returns this same interned text from
     * getName.
     */
    private static final String name = decryptString(xorChars(""));

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR with 4.
        if (chars.length == 1) chars[0] ^= 4;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            // The key repeats every five positions; for example, index 5 uses the same key as
            // index 0, '8'.
            switch (i % 5) {
                case (0):
                    ch ^= '8';
                    break;
                case (1):
                    ch ^= 19;
                    break;
                case (2):
                    ch ^= 2;
                    break;
                case (3):
                    ch ^= 'y';
                    break;
                default:
                    ch ^= 4;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }

    /**
     * Initializes <code>ParameterlessEvent</code>.
     *
     * @param socket socket
     */
    public ParameterlessEvent(Session socket)
    {
        super(socket);
    }


    /* (non-Javadoc)
     * @see Command#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }


    /* (non-Javadoc)
     * @see Command#getParametersString()
     */
    @Override
    public String getParametersString()
    {
        // There are no parameters, so this is the empty string and not null.
        return "";
    }


    /* (non-Javadoc)
     * @see Command#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(EventHandler visitor)
    {
        ((QuitHandler) visitor).onQuit(this);
    }
}
