/*
 * Variant of UnexpectedNameReplyHandler. On a DispatchEvent it subscribes to ArrayEvent on the
 * session and registers a SegmentedMessageCodec and a StatusCodec. Its acknowledgement is an
 * ArgumentsEvent built from its own decoded text pair.
 */
package com.elrorio.inet;

public class UnexpectedNameReplyV3Handler extends UnexpectedNameReplyHandler {

    /**
     * These static codec instances are shared and registered with every session this handler sees.
     */
    private static final MessageCodec2[] defaultCodecs = {
        new SegmentedMessageCodec(),
        new StatusCodec(),
    };

    private static final String[] encodedNames = {
            decodeStrings(toKeyChars("")),
            decodeStrings(toKeyChars("")),
    };

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(ArrayEvent.class, this);
        registerSerializers(session, defaultCodecs);
    }

    @Override
    protected void sendAcknowledgement(Session session, long seqNo) {
        // The argument layout matches RequestHandler4.sendAcknowledgement: the second entry comes
        // first, with 8 passed unchanged.
        new ArgumentsEvent(session, seqNo, 8, encodedNames[1], encodedNames[0]).send();
    }

    /**
     * Only a one-character string is changed, by XOR with 21, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 21);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {87, 91, 32, 58, 21};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
