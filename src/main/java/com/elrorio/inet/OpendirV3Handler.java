/*
 * Session handler that, on a dispatch event, binds itself to the session for BinaryMessage and
 * registers codecs for the opendir request, data packets and status. Its start and error hooks
 * each send an ArgumentsEvent with the request id, a numeric code and two strings, the second
 * always strings[1].
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class OpendirV3Handler extends OpendirHandlerBase {

    /**
     * Static, so the same three codec instances are registered on every session this class
     * handles.
     */
    private static final MessageCodec2[] codecs = new MessageCodec2[]{
        new OpendirRequestCodec(),
        new DataPacketCodec(),
        new StatusCodec(),
    };

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    @Override
    public void handle(final DispatchEvent event) {
        final Session session = event.getSource();
        session.bind(BinaryMessage.class, this);

        registerSerializers(session, codecs);
    }

    @Override
    protected void onSessionStart(final Session session, final long id) {
        // Start uses code 2 and strings[0], leaving codes 3 and 4 to the error path below.
        new ArgumentsEvent(session, id, 2, strings[0], strings[1]).send();
    }

    @Override
    protected void onSessionError(final Session session, final long id, final Throwable e) {
        // A HandleException gets code 3 with strings[3]; any other throwable gets code 4 with
        // strings[2].
        if (e instanceof HandleException) {
            new ArgumentsEvent(session, id, 3, strings[3], strings[1]).send();
        } else {
            new ArgumentsEvent(session, id, 4, strings[2], strings[1]).send();
        }
    }

    private static char [] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x4C);
        }
        return chars;
    }

    private static String xorDecode(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x35;
                    break;
                case 1:
                    key = 0x36;
                    break;
                case 2:
                    key = 0x2F;
                    break;
                case 3:
                    key = 0x24;
                    break;
                default:
                    key = 0x4C;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
