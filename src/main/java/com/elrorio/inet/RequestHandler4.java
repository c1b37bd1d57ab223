/*
 * On a DispatchEvent, subscribes to TextCommand on the event's session and registers a
 * BytesPayloadCodec and a StatusCodec there. Each later TextCommand is answered with an
 * ArgumentsEvent carrying the request's id, then marked handled.
 */
package com.elrorio.inet;

public class RequestHandler4 extends CodecHandler implements TextCommandHandler
{
    /**
     * These static codec instances are shared and registered with every session this handler sees.
     */
    private static final MessageCodec2[] codecs = {
        new BytesPayloadCodec(),
        new StatusCodec(),
    };

    private static final String[] encodedNames = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
    };

    /* EventHandler implementation */

    public void handle(DispatchEvent event)
    {
        Session session = event.getSource();
        session.bind(TextCommand.class, this);
        registerSerializers(session, codecs);
    }

    /* TextCommandHandler implementation */

    public void onTextCommand(TextCommand request)
    {
        // The reply is sent before setHandled, so if sending throws, the request stays unmarked.
        sendAcknowledgement(request.getSession(), request.getId());
        request.setHandled();
    }

    /* Other methods */

    protected void sendAcknowledgement(Session session, long seqNo)
    {
        // Subclasses override this to send different text. encodedNames[1] is passed before
        // encodedNames[0].
        new ArgumentsEvent(session, seqNo, 8, encodedNames[1], encodedNames[0]).send();
    }

    /**
     * Only a one-character string is changed, by XOR with 68, before decodeString runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 68);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char val[]) {
        int key[] = {18, 91, 85, 67, 68};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
