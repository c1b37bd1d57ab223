/*
 * Handles TripleValueRequest events for a session. It calls announceOnce first. A plain request is
 * answered with the error tags. An AuthDataEvent obtains a public key and checks it for the tag.
 * If the event has a third value, it also verifies a signature over bytes rebuilt by buildRequest,
 * stores the key check's account, group and item as session options, and then switches the
 * handler. A HandleException answers with the error tags, any other Throwable disconnects the
 * session with code 11, and either way the event ends up marked handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * Handles {@link TripleValueRequest} events.
 */
public class HandshakeHandler extends AbstractHandlerRegistry
{
    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    /**
     * Holds a single entry that reuses strings[4]; the same text is also written inside the signed
     * request by buildRequest.
     */
    private static final String[] errorTags = {
            strings[4]
    };

    /* (non-Javadoc)
     * @see AbstractHandlerRegistry()
     */
    public HandshakeHandler(String filter)
    {
        super(filter);
    }

    /**
     * Handles supplied <code>request</code>
     *
     * @param evt triple-value request
     */
    public void handle(TripleValueRequest evt)
    {
        Session session = evt.getSession();


        // Runs before either branch, so requests of both kinds go through announceOnce.
        announceOnce(session);

        if (evt instanceof AuthDataEvent) {
            performHandshake((AuthDataEvent) evt);
        }
        else {
            // Requests that are not AuthDataEvent never reach key or signature checks; they only
            // get the error tags.
            sendEach(session, errorTags, false);
        }

        // performHandshake also marks the event handled in its finally block, so on that path the
        // event is marked twice.
        evt.setHandled();
    }


    private void performHandshake(AuthDataEvent event) {
        Session session = event.getSession();
        String tag = event.getFirstString();
        String name = event.getSecondString();

        try {
            // Obtain the public key.
            KeyedRequest keyedRequest =
                    new KeyedRequest(session, event.getPrefixText(), event.getSecond());
            // The key is needed both for the AuthenticationEvent check and later for the signature
            // check.
            PublicKey key = keyedRequest.dispatch().getPublicKey();

            // Process the public key for the tag.
            AuthenticationEvent keyCheck = new AuthenticationEvent(session, tag, key).verify();

            // With no third value, the key check has already run but no session options are set
            // and the handler is not switched; only the envelope from sendError is sent.
            if (event.getThird() == null) {
                sendError(session, event);
            }
            else {
                // Verify the signature.
                byte[] request = buildRequest(session, tag, name, event.getFirst(), event.getSecond());
                // The signature is checked against the exact bytes from buildRequest, so both
                // sides must build those bytes in the same order.
                SignatureVerifyEvent verifyEvent = new SignatureVerifyEvent(session, request, event.getThird(), key);
                // If this throws, the options below are not set and the catch blocks choose the
                // reply.
                verifyEvent.handle();

                // Store the check results as session options.
                session.setOption(
                    strings[0], keyCheck.getAccount());
                // These options are set only after key and signature checks have both run without
                // an exception.
                session.setOption(
                    strings[2], keyCheck.getGroup());
                session.setOption(
                    strings[1], keyCheck.getItem());

                // Comes last, so the new handler sees the options that were just stored.
                switchHandler(session, tag, event.getSecondString());
            }
        }
        catch (HandleException e) {
            // A HandleException from any step in the try sends the error tags for this tag.
            dispatchBatch(session, tag, errorTags);
        }
        catch (Throwable e) {
            // Any other failure, including runtime errors, closes the session with reason code 11.
            sendDisconnect(session, 11, strings[3]);
        }
        finally {
            // Runs on every path, including the sendError branch and both catch blocks.
            event.setHandled();
        }
    }

    /**
     * Writes, in order: the session's third bytes as a block, the byte 0x32, tag, name and
     * strings[4] each encoded with the charset in strings[5], a true bit, then data1 and data2 as
     * blocks.
     */
    private byte[] buildRequest(Session session, String tag, String name, byte[] data1, byte[] data2)
            throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BinaryData.writeBlock(
            SessionOptions.getThirdBytes(session), bos
        );
        UnsignedByte.writeByte(
            0x32, bos
        );
        BinaryData.writeStringEncoded(
            tag, strings[5], bos
        );
        BinaryData.writeStringEncoded(
            name, strings[5], bos
        );
        BinaryData.writeStringEncoded(
            strings[4], strings[5], bos
        );
        BooleanCodec.writeBit(
            true, bos
        );
        BinaryData.writeBlock(
            data1, bos
        );
        BinaryData.writeBlock(
            data2, bos
        );
        return bos.toByteArray();
    }


    /**
     * Builds the reply from the event's prefix text and second value and sends it as a packet.
     */
    private void sendError(Session session, AuthDataEvent event) {
        MessageEnvelope environment = new MessageEnvelope(session, event.getPrefixText(), event.getSecond());
        environment.toPacket().send();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-character input gets this extra XOR with 0x3a.
        if (chars.length == 1) chars[0] ^= 0x3a;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= '{';
                    break;
                case (1):
                    ch ^= 19;
                    break;
                case (2):
                    ch ^= 'k';
                    break;
                case (3):
                    ch ^= 6;
                    break;
                default:
                    ch ^= ':';
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
