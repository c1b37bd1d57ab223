/*
 * DataPacketHandler subclass that, on session dispatch, binds itself to BinaryChannelPacket and
 * registers a DataPacketCodec and a StatusCodec. Its acknowledgement override dispatches an
 * ArgumentsEvent carrying the session, the id, 8 and two masked constants.
 */
package com.elrorio.inet;

public class SessionStartHandler extends DataPacketHandler
{

    private static final MessageCodec2[] handlers;
    /**
     * Java runs static initializers in text order, so this runs before the static block below;
     * both only call static methods, so the order does not change their results.
     */
    private static final String[] strings = {
        decodeString(toXorChars("")), 
        decodeString(toXorChars(""))
    };
    static 
    {
        handlers = (new MessageCodec2[] {
            new DataPacketCodec(), new StatusCodec()
        });
    }

    @Override
    public void handle(DispatchEvent dispatchevent)
    {
        Session session = dispatchevent.getSource();
        session.bind(BinaryChannelPacket.class, this);
        registerSerializers(session, handlers);
    }

    @Override
    protected void sendAck(Session session, long l)
    {
        (new ArgumentsEvent(session, l, 8, strings[1], strings[0])).dispatch();
    }

    // Decodes an XOR-masked string constant.
    private static String decodeString(char chars[])
    {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; j < i; j++)
        {
            char c = buffer[j];
            switch (j % 5)
            {
            case 0:
                c ^= 0xd;
                break;

            case 1:
                c ^= 0x40;
                break;

            case 2:
                c ^= 0x12;
                break;

            case 3:
                c ^= 0x37;
                break;

            default:
                c ^= 0xc;
                break;
            }
            chars[j] = c;
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
        {
            // Pre-XOR 12 (0xc) and 0xd at index 0 give a single character a net mask of 0x1.
            chars[0] ^= 12;
        }
        return chars;
    }
}
