/*
 * Runs a two-stage authentication on a session: a CredentialRequest (stage one) and an
 * AuthDataEvent carrying key data (stage two). A stage that succeeds while the other is still
 * pending stores a marker option and calls sendEach with true. When the other stage's marker is
 * already present, it removes that marker, copies account, group and item onto the session, and
 * calls switchHandler. Failures go to dispatchBatch with errorArgs. In stage two, any throwable
 * other than HandleException instead disconnects with code 0x0B. Any other request type gets
 * sendEach with false.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class KeyExchangeHandler extends AbstractHandlerRegistry {

    private static final String stageTwoOption = fromXorChars(toXorChars(""));

    private static final String stageOneOption = fromXorChars(toXorChars(""));

    private static final String[] labels = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    private static final String[] errorArgs = {
        fromXorChars(toXorChars("")),
        labels[5],
    };

    public KeyExchangeHandler(String commandName) {

        super(commandName);
    }

    /**
     * CredentialRequest is tested before AuthDataEvent, so an object of both types takes only the
     * stage-one path.
     */
    public void handle(TripleValueRequest request) {

        Session session = request.getSession();
        announceOnce(session);
        if (request instanceof CredentialRequest) {
            handleStageOne((CredentialRequest)request);
        } else if (request instanceof AuthDataEvent) {
            handleStageTwo((AuthDataEvent)request);
        } else {
            sendEach(session, errorArgs, false);
        }
        // Also reached after the stage methods have already marked the request handled in their
        // finally blocks, so every path ends handled.
        request.setHandled();
    }

    /*
     * PRIVATE
     */

    private void handleStageOne(CredentialRequest credentialRequest) {

        Session session = credentialRequest.getSession();
        // Clearing this stage's own marker first means that a repeated stage-one request that then
        // fails leaves the stage counted as not done.
        session.removeOption(stageOneOption);
        String first = credentialRequest.getFirstString();
        String second = credentialRequest.getUsername();
        try {
            // A request that carries a password is sent to dispatchBatch without building a
            // FileOperationEvent; only requests whose password is null go on to complete().
            if (credentialRequest.getPassword() != null) {
                dispatchBatch(session, first, errorArgs);
            } else {
                // complete() runs during construction; anything it throws lands in the catch below
                // and is reported through dispatchBatch.
                FileOperationEvent event = new FileOperationEvent(
                    session,
                    first,
                    second,
                    session.getConnection().getRemoteAddress()).complete();
                // No stage-two marker means the key stage has not succeeded yet. The username is
                // kept as this stage's marker and sendEach is called with true instead of
                // switching handlers.
                if (session.getOption(stageTwoOption) == null) {
                    session.setOption(stageOneOption, second);
                    sendEach(session, errorArgs, true);
                } else {
                    // Both stages have now succeeded. The stage-two marker is dropped, and the
                    // identity values come from the event just completed in this stage.
                    session.removeOption(stageTwoOption);
                    session.setOption(labels[2], event.getAccount());
                    session.setOption(labels[0], event.getGroup());
                    session.setOption(labels[1], event.getItem());
                    switchHandler(session, first, credentialRequest.getSecondString());
                }
            }
        } catch (Exception e) {
            // Only Exception is caught; an Error escapes this method, though the finally block
            // still marks the request handled.
            dispatchBatch(session, first, errorArgs);
        } finally {
            credentialRequest.setHandled();
        }
    }

    private void handleStageTwo(AuthDataEvent authDataEvent) {

        Session session = authDataEvent.getSession();
        // Like stage one, this stage clears its own marker first, so a failed or challenge-only
        // attempt leaves it unset.
        session.removeOption(stageTwoOption);
        String first = authDataEvent.getFirstString();
        String second = authDataEvent.getSecondString();
        try {
            KeyedRequest keyedRequest = new KeyedRequest(
                session,
                authDataEvent.getPrefixText(),
                authDataEvent.getSecond());
            // The public key comes from dispatching a KeyedRequest built from the prefix text and
            // the second bytes. AuthenticationEvent.verify() then runs before any signature is
            // looked at.
            PublicKey publicKey = keyedRequest.dispatch().getPublicKey();
            AuthenticationEvent event = new AuthenticationEvent(session, first, publicKey).verify();
            // Without a third value, that is without a signature, only a challenge is sent back;
            // no marker is set and the request still counts as handled.
            if (authDataEvent.getThird() == null) {
                sendChallenge(session, authDataEvent);
            } else {
                // The signed message is rebuilt here from session bytes and request fields.
                // SignatureVerifyEvent.handle() checks the third value against it with the public
                // key.
                byte[] challenge = buildKeyMessage(
                    session,
                    first,
                    second,
                    authDataEvent.getFirst(),
                    authDataEvent.getSecond());
                new SignatureVerifyEvent(
                    session,
                    challenge,
                    authDataEvent.getThird(),
                    publicKey).handle();
                if (session.getOption(stageOneOption) == null) {
                    // The public key itself becomes the stage-two marker value that stage one
                    // later tests for.
                    session.setOption(stageTwoOption, publicKey);
                    sendEach(session, errorArgs, true);
                } else {
                    session.removeOption(stageOneOption);
                    session.setOption(labels[2], event.getAccount());
                    session.setOption(labels[0], event.getGroup());
                    session.setOption(labels[1], event.getItem());
                    switchHandler(session, first, second);
                }
            }
        } catch (HandleException e) {
            dispatchBatch(session, first, errorArgs);
        } catch (Throwable e) {
            sendDisconnect(session, 0x0B, labels[3]);
        } finally {
            authDataEvent.setHandled();
        }
    }
    
    /**
     * The layout is a session block, the byte 0x32, username, service and labels[5] (each encoded
     * with the charset in labels[4]), a true flag, the prefix block and the public key block. Any
     * change in order or encoding yields different bytes, so a signature made over this layout
     * would no longer verify.
     */
    private byte[] buildKeyMessage(Session session,
                                   String username,
                                   String service,
                                   byte[] prefix,
                                   byte[] publicKeyData) throws Exception {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryData.writeBlock(SessionOptions.getThirdBytes(session), out);
        UnsignedByte.writeByte(0x32, out);
        BinaryData.writeStringEncoded(username, labels[4], out);
        BinaryData.writeStringEncoded(service, labels[4], out);
        BinaryData.writeStringEncoded(labels[5], labels[4], out);
        BooleanCodec.writeBit(true, out);
        BinaryData.writeBlock(prefix, out);
        BinaryData.writeBlock(publicKeyData, out);
        return out.toByteArray();
    }

    private void sendChallenge(Session session,
                               AuthDataEvent authDataEvent) {

        // The reply reuses the request's prefix text and second bytes, so the client receives back
        // the same values it sent.
        new MessageEnvelope(
            session,
            authDataEvent.getPrefixText(),
            authDataEvent.getSecond()).toPacket().send();
    }

    private static char[] toXorChars(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input is flipped with 0x01 before fromXorChars applies its cycle.
        if (chars.length == 1) {
            chars[0] ^= 0x01;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {

        // XORs each char with a five-value cycle by index mod 5. For example, index 2 uses 121 and
        // index 8 gives 8 % 5 = 3, so 32.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 90;
                case 1 -> 108;
                case 2 -> 121;
                case 3 -> 32;
                default -> 0x01;
            };
        }
        return new String(chars).intern();
    }
}
