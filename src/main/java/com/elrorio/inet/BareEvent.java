/*
 * Represents a command with no fields of its own beyond what CommandBase provides. Its name and
 * the prefix of its parameter text come from a static table that two XOR helpers build when the
 * class loads. accept routes the event to a BareEventHandler, so a visitor of any other type fails
 * with a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event without own fields.
 */
public final class BareEvent extends CommandBase
{
    /**
     * Built once at class load by passing each literal through xorChars and then decryptString;
     * index 0 is the name and index 1 is the parameter prefix.
     */
    private static final String[] strings = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
    };


    /**
     * Initializes <code>BareEvent</code>.
     *
     * @param socket socket
     */
    public BareEvent(Session socket)
    {
        super(socket);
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
        // sequenceNumber is inherited from CommandBase, so the parameter text is the fixed prefix
        // followed by that number in decimal.
        return strings[1] + sequenceNumber;
    }


    /* (non-Javadoc)
     * @see Command#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(EventHandler visitor)
    {
        ((BareEventHandler) visitor).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR with 0x52 before the per-position pass;
        // longer inputs go through unchanged.
        if (chars.length == 1) chars[0] ^= 0x52;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            // The XOR key repeats every five characters, so the character at index 7 uses the same
            // key as index 2, which is 'w'.
            switch (i % 5) {
                case (0):
                    ch ^= 'h';
                    break;
                case (1):
                    ch ^= 'v';
                    break;
                case (2):
                    ch ^= 'w';
                    break;
                case (3):
                    ch ^= 'm';
                    break;
                default:
                    ch ^= 'R';
            }
            chars[i] = ch;
        }
        // Interning lets equal decoded texts share a single String instance.
        return new String(chars).intern();
    }
}
