/*
 * On a dispatch event, binds ChannelDataEvent to this handler on the event's session and registers
 * a SetstatRequestCodec and a StatusCodec through registerSerializers. Replies to a request id go
 * out as an ArgumentsEvent. Success sends code 0 with two empty strings. A HandleException sends
 * code 3 and any other error sends code 4, each with two strings from decodedStrings.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class SetstatV3Handler extends SetstatHandlerBase {

    private static final MessageCodec2[] codecs;

    private static final String[] decodedStrings;

    static {
        String stringDecodedString = xorDecode(toXorChars(""));
        String stringDecodedString1 = xorDecode(toXorChars(""));
        String stringDecodedString2 = xorDecode(toXorChars(""));

        decodedStrings = new String[] {stringDecodedString, stringDecodedString1, stringDecodedString2};
    }

    static {
        // Runs after the block above, since static initializers run in text order. The codec array
        // is shared by every instance and every session.
        codecs = new MessageCodec2[] {new SetstatRequestCodec(), new StatusCodec()};
    }

    @Override
    public void handle(DispatchEvent event) {
        Session connection = event.getSource();

        connection.bind(ChannelDataEvent.class, this);

        registerSerializers(connection, codecs);
    }

    @Override
    protected void replySuccess(
        Session connection, long messageId) {
        final ArgumentsEvent errorEvent = new ArgumentsEvent(
            connection, messageId,
            0,
            "",
            "");

        errorEvent.send(); // no error
    }

    @Override
    protected void replyFailure(
        Session connection,
        long messageId,
        Throwable error) {
        // Any HandleException, including its subclasses, gets code 3; every other Throwable gets
        // code 4. Both replies end with decodedStrings[1].
        if (error instanceof HandleException) {
            final ArgumentsEvent errorEvent = new ArgumentsEvent(
                connection, messageId,
                3,
                decodedStrings[2],
                decodedStrings[1]);

            errorEvent.send();
        } else {
            final ArgumentsEvent errorEvent = new ArgumentsEvent(
                connection, messageId,
                4,
                decodedStrings[0],
                decodedStrings[1]);

            errorEvent.send();
        }
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }

        return chars;
    }

    /**
     * The constants cycle by index modulo 5, so index 5 wraps back to 0x75.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x75;
                    break;
                case 1 : chars[i] ^= 0x14;
                    break;
                case 2 : chars[i] ^= 0x21;
                    break;
                case 3 : chars[i] ^= 0x57;
                    break;
                default: chars[i] ^= 0x4b;break;
            }
        }

        return new String(chars).intern();
    }

}
