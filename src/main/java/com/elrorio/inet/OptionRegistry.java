/*
 * An abstract event context that gives subclasses two helpers. registerOptions stores each codec
 * spec in the session under two kinds of key: its numeric message id and each message class it
 * lists. PacketCodec2 looks specs up by a boxed Integer id when decoding and by exact runtime
 * class when encoding. sendDisconnect sends a notice over the session and then disconnects it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

// Referenced classes of package com.elrorio.inet:
//            Session, MessageCodecSpec, NoticeSender

public abstract class OptionRegistry extends CommonEventContext
{

    public OptionRegistry()
    {
    }

    protected void registerOptions(Session session, MessageCodecSpec specs[])
    {
        boolean flag = loopGuard;
        for(int i = 0; i < specs.length; i++)
        {
            MessageCodecSpec messagecodecspec = specs[i];
            // The id is boxed as an Integer key, which matches the new Integer(j) lookup in
            // PacketCodec2.decodeMessage.
            session.setOption(new Integer(messagecodecspec.getMessageId()), messagecodecspec);
            Class classes[] = messagecodecspec.getMessageClasses();
            for(int j = 0; j < classes.length; j++)
            {
                // Each listed class becomes its own key, and encoding looks up
                // commandbase.getClass() exactly. A subclass of a listed class is therefore not
                // found unless it is listed too.
                session.setOption(classes[j], messagecodecspec);
                if(flag)
                    break;
            }

            if(flag)
                break;
        }

    }

    protected void sendDisconnect(Session session, int i, String s)
    {
        (new NoticeSender(session, i, s, strings)).send();
        session.disconnect();
    }

    /**
     * Single-char input is XORed with 0x14, and anything longer passes through unchanged.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x14);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with the key for its index mod 5 (102, 96, 78, 98, then 20), and
     * the array is returned as an interned String.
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
                key = 102;
                break;

            case 1: // '\001'
                key = 96;
                break;

            case 2: // '\002'
                key = 78;
                break;

            case 3: // '\003'
                key = 98;
                break;

            default:
                key = 20;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    public static boolean loopGuard = false;
    /**
     * Handed to every NoticeSender that sendDisconnect creates.
     */
    private static final String strings = decodeString(encodeChars(""));

}
