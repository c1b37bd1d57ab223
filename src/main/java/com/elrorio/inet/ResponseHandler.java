/*
 * Session handler that binds itself for KeyValueCommand and registers a key-value command codec
 * and a status codec on the session. Each KeyValueCommand it receives is answered through
 * onSessionStart with an ArgumentsEvent of code 8 and two strings, then marked handled.
 */
package com.elrorio.inet;

public class ResponseHandler extends AbstractSessionHandler2 implements EncodedPairHandler {

    private static final MessageCodec2 [] codecs = new MessageCodec2[] {
        new KeyValueCommandCodec(),
        new StatusCodec()
    };

    /**
     * Two strings built at class load by XORing each char with a key chosen by its index modulo 5;
     * onSessionStart sends them in this order.
     */
    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };

    public void handle(final DispatchEvent event) {
        final Session session = event.getSource();
        session.bind(KeyValueCommand.class, this);

        registerSerializers(session, codecs);
    }

    /**
     * Replies first and marks the command handled only afterwards, so if sending throws, the
     * command stays unhandled.
     */
    public void handle(final KeyValueCommand transfer) {
        onSessionStart(transfer.getSession(), transfer.getId());
        transfer.setHandled();
    }

    protected void onSessionStart(final Session session, final long id) {
        new ArgumentsEvent(session, id, 8, strings[0], strings[1]).send();
    }

    private static char [] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x32);
        }
        return chars;
    }

    private static String decodeString(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x11;
                    break;
                case 1:
                    key = 0x56;
                    break;
                case 2:
                    key = 0x68;
                    break;
                case 3:
                    key = 0x76;
                    break;
                default:
                    key = 0x32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
