package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a kind code and two byte values.
 */
public class ArgumentsEvent extends AbstractDataCommand
{
    public static final int CODE_0 = 0x00;
    public static final int CODE_1 = 0x01;
    public static final int CODE_2 = 0x02;
    public static final int CODE_3 = 0x03;
    public static final int CODE_4 = 0x04;
    public static final int CODE_5 = 0x05;
    public static final int CODE_6 = 0x06;
    public static final int CODE_7 = 0x07;
    public static final int CODE_8 = 0x08;

    private final int kind;
    private final byte[] first;
    private final byte[] second;

    private static final String[] strings = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))
    };

    /**
     * Initializes <code>ArgumentsEvent</code>.
     *
     * @param session socket
     * @param code command code
     * @param kind kind code
     * @param first first value
     * @param second second value
     */
    public ArgumentsEvent(Session session, long code, int kind, byte[] first, byte[] second)
    {
        super(session, code);
        this.kind = kind;
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }


    public ArgumentsEvent(Session session, long code, int kind, String password, String challenge) {
        this(
            session, code, kind, 
            StringTools.encode(password, strings[0]), 
            StringTools.encode(challenge, strings[0])
        );
    }


    /**
     * Returns the kind code of this command.
     *
     * @return kind code
     */
    public int getKind() {
        return kind;
    }


    /**
     * Returns the first value in its raw form
     *
     * @return raw first value
     */
    public byte[] getFirst() {
        return first;
    }


    /**
     * Returns the first value decoded as a string
     *
     * @return first value as string
     */
    public String getFirstString() {
        return StringTools.decode(first, strings[0]);
    }



    /**
     * Returns the second value in its raw form
     *
     * @return raw second value
     */
    public byte[] getSecond() {
        return second;
    }


    /**
     * Returns the second value decoded as a string
     *
     * @return second value as string
     */
    public String getSecondString() {
        return StringTools.decode(second, strings[0]);
    }




    /* (non-Javadoc)
     * @see Command#getName()
     */
    @Override
    public String getName()
    {
        return strings[5];
    }


    /* (non-Javadoc)
     * @see Command#getParametersString()
     */
    @Override
    public String getParametersString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[4]);
        builder.append(id);
        builder.append(strings[1]);
        builder.append(kind);
        builder.append(strings[3]);

        builder.append(getFirstString());

        builder.append(strings[2]);

        builder.append(getSecondString());

        return builder.toString();
    }


    /* (non-Javadoc)
     * @see Command#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(EventHandler visitor)
    {
        ((ArgumentsEventHandler) visitor).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 9;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 'C';
                    break;
                case (1):
                    ch ^= '~';
                    break;
                case (2):
                    ch ^= 23;
                    break;
                case (3):
                    ch ^= 'P';
                    break;
                default:
                    ch ^= 9;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
