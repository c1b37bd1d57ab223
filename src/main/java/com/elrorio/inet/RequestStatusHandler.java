/*
 * Changes its parent's request handling so that it reacts to `EncodedMessage` and replies with a
 * status that carries two text fields. `handle` binds that message type and registers this class's
 * own two codecs instead of doing what the parent does. The two reply methods override the
 * parent's hooks: success sends status 0 with empty texts. Failure sends status 3 for a
 * `HandleException` and status 4 for anything else, each with its own first label and a shared
 * second label.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class RequestStatusHandler
		extends CreateDirectoryHandler {
    // fields --------------------------------------------------------
    private static final MessageCodec2[] codecs3 =
            new MessageCodec2[]
                    {
                            //0
                            new EncodedMessageCodec(),
                            //1
                            new StatusCodec()};

    // encoded constants
    private static final String[] encodedStrings = new String[]
            {

                    //0
                    decodeString(prepareKey("")),
                    //1
                    decodeString(prepareKey("")),
                    //2
                    decodeString(prepareKey(""))};


    // operations ----------------------------------------------------
    @Override
    public void handle(DispatchEvent event) {
        Session session =
                event.getSource();

        // The parent's `handle` is not called, so only this binding and these codecs are set up.
        session.bind(EncodedMessage.class, this);

        registerSerializers(session, codecs3);
    }


    // helpers -------------------------------------------------------
    @Override
    protected void sendSuccess(Session session, long requestId) {
        // Success carries two empty text fields.
        new ArgumentsEvent(session, requestId, 0, "", "").send();
    }

    @Override
    protected void sendFailure(Session session, long requestId, Throwable cause) {
        // `HandleException` and its subclasses take status 3 with label 1; every other cause takes
        // status 4 with label 0. Both use label 2 as the second text.
        if (cause instanceof HandleException)
            new ArgumentsEvent(session, requestId, 3, encodedStrings[1], encodedStrings[2]).send();
        else
            new ArgumentsEvent(session, requestId, 4, encodedStrings[0], encodedStrings[2]).send();
    }

    private static char[] prepareKey(String candidate)
    {
        char[] key = candidate.toCharArray();
        // Alters the single char of one-character input only.
        if(key.length == 1)
            key[0] = (char)((int)key[0] ^ 125);
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // XORs chars in place, with the key picked by index modulo 5, and interns the result.
        for(int i = 0, length = chars.length; i < length; i++)
        {
            int intKey;
            switch(i % 5)
            {
            case 0:
                intKey = 108;
                break;

            case 1:
                intKey = 92;
                break;

            case 2:
                intKey = 18;
                break;

            case 3:
                intKey = 60;
                break;

            default:
                intKey = 125;
                break;
            }
            char key = (char)intKey;
            chars[i] = (char)(chars[i] ^ key);
        }
        String result = new String(chars);
        return result.intern();
    }
}
