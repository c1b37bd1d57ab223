/*
 * Handles a dispatch event by binding itself as the session's RequestProcessor and registering two
 * serializers. It then answers requests with ArgumentsEvent status replies: sendStatus sends code
 * 0 with two empty texts, and sendError sends code 3 for a HandleException and code 4 for any
 * other Throwable.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class RequestHandler extends DeleteRequestHandler {

    /**
     * Created once at class load and registered on every session this handler sees.
     */
    private static final MessageCodec2[] handlers = new MessageCodec2[]{
        new LongBytesCodec2(),
        new StatusCodec()
    };
    private static final String[] messages = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    @Override
    public void handle(DispatchEvent dispatchEvent) {
        Session s = dispatchEvent.getSource();

        s.bind(RequestProcessor.class, this);
        registerSerializers(s, handlers);
    }

    @Override
    protected void sendStatus(Session s, long requestId) {
        new ArgumentsEvent(s, requestId, 0, "", "").send();
    }

    @Override
    protected void sendError(Session s, long requestId, Throwable e2) {
        // A HandleException gets code 3 with messages[2]; any other Throwable gets code 4 with
        // messages[0]. Both replies use messages[1] as the second text.
        if (e2 instanceof HandleException) {
            new ArgumentsEvent(s, requestId, 3, messages[2], messages[1]).send();
        } else {
            new ArgumentsEvent(s, requestId, 4, messages[0], messages[1]).send();
        }
    }

    private static char[] xorChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'z';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? '.' : i % 5 == 1 ? 'C' : i % 5 == 2 ? 'D' : i % 5 == 3 ? 'f' : 'z';
        }
        return new String(arr).intern();
    }

}
