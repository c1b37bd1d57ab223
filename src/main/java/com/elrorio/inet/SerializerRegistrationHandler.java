/*
 * Handler that, on each dispatch event, binds DataBlockCommand to itself on the event's session.
 * It then registers three codecs there: DataBlockCodec, LongBytesCodec and StatusCodec. Outcomes
 * go out as ArgumentsEvents: code 1 with empty strings for an acknowledgement, code 4 with two
 * fixed strings for a failure.
 */
package com.elrorio.inet;

/**
 * Binds {@link DataBlockCommand} to this handler and registers its codecs on the session.
 */
public class SerializerRegistrationHandler extends RequestHandler5 {
    /**
     * Built once in the static block, so every session gets the same codec objects registered.
     */
    private static final MessageCodec2[] serializers;
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    static {
        serializers = new MessageCodec2[]{
            new DataBlockCodec(), new LongBytesCodec(), new StatusCodec(),
        };

    }

    @Override
    public void handle(DispatchEvent dispatchEvent) {
        // The session comes from the event, so each dispatch configures only that event's session.
        Session session = dispatchEvent.getSource();

        session.bind(DataBlockCommand.class, this);
        registerSerializers(session, serializers);
    }

    @Override
    protected void sendAck(Session session, long id) {
        new ArgumentsEvent(session, id, 1, "", "").send();
    }

    @Override
    protected void sendFailure(Session session, long id) {
        // Both strings are decoded once at class load and reused for every failure.
        new ArgumentsEvent(session, id, 4, strings[0], strings[1]).send();
    }

    private static char[] xorChars(String source) {
        char[] dest = source.toCharArray();
        // Only single-character inputs are altered before decodeString runs.
        if (dest.length == 1) {
            dest[0] = (char) (dest[0] ^ 2);
        }
        return dest;
    }

    // XORs each character with a five-character rotating key.
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '\031' : i % 5 == 1 ? 'I' : i % 5 == 2 ? ';' : i % 5 == 3 ? 'g' : '\002'));
            i++;
        }
        return new String(chars).intern();
    }

}
