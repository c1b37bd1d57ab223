/*
 * On a dispatch event, binds this handler to OpenRequest on the event's session and registers
 * three message codecs with it. Failures reported through sendError become ArgumentsEvents whose
 * code separates HandleException (0x03) from every other throwable (0x04). Both kinds carry
 * labels[0] as their last argument. The labels are built at class load by the XOR helpers below.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorResponder extends FileRequestHandler {

    private static final MessageCodec2[] codecs4 = {
        new StatusMessageSerializer(),
        new DataPacketCodec(),
        new StatusCodec(),
    };

    private static final String[] labels = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    @Override
    public void handle(DispatchEvent event) {

        Session session = event.getSource();
        session.bind(OpenRequest.class, this);
        registerSerializers(session, codecs4);
    }

    /*
     * PROTECTED
     */

    @Override
    protected void sendError(Session session, long id, Throwable error) {

        // instanceof also matches any subclass of HandleException, so those take code 0x03 with
        // labels[1]; everything else, including unchecked exceptions and errors, takes 0x04 with
        // labels[2].
        if (error instanceof HandleException) {
            new ArgumentsEvent(session, id, 0x03, labels[1], labels[0]).dispatch();
        } else {
            new ArgumentsEvent(session, id, 0x04, labels[2], labels[0]).dispatch();
        }
    }

    /*
     * PRIVATE
     */

    private static char[] xorChars(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input gets the extra 0x56 flip before decodeString runs its cycle.
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with a cycle of five values chosen by index mod 5. For example, index 3
        // uses 16 and index 5 wraps back to 41.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 41;
                case 1 -> 116;
                case 2 -> 127;
                case 3 -> 16;
                default -> 86;
            };
        }
        return new String(chars).intern();
    }
}
