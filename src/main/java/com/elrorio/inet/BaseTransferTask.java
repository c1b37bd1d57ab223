/*
 * Runs a request and prompt exchange over a channel. execute sends the packet from createRequest,
 * then answers each PromptMessage with the packet that the subclass's processReply returns, until
 * a response of another type arrives or the task is canceled. onStart registers PromptMessage with
 * the channel before any response is read. The three static strings are built once at class load
 * by the two private char helpers.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BaseTransferTask extends RequestTask {
    public static final String CONTENT_TYPE;
    private static final String prefix = decodeChars(xorChars(""));
    protected static final String DEFAULT_NAME;

    static {
        CONTENT_TYPE = decodeChars(xorChars(""));
        DEFAULT_NAME = decodeChars(xorChars(""));
    }

    protected BaseTransferTask() {
    }

    protected BaseTransferTask(BaseTransferTask t) {
        super(t);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers PromptMessage under 60 on the channel before execute runs, after the
        // superclass start logic.
        channel.register(60, PromptMessage.class);
    }

    @Override
    protected void execute() throws Exception {
        TypedPacket request = createRequest();
        this.channel.send(request);
        // The cancel flag is tested only after a reply has been sent, so at least one response is
        // always read, and a cancel takes effect only once the current reply is out.
        do {
            TypedPacket response = this.readResponse();
            // Any response other than a prompt is final: checkResponse judges it and execute
            // returns.
            if (!(response instanceof PromptMessage)) {
                checkResponse(response);
                return;
            }
            request = processReply((PromptMessage) response);
            this.channel.send(request);
        } while (canceled.isFalse());
    }

    protected abstract TypedPacket processReply(PromptMessage packet) throws IOException;

    /**
     * Packs two text fields into a byte buffer and wraps them in an AuthRequestPacket with the
     * connection's user name, this task's name and CONTENT_TYPE; subclasses can override it to
     * send a different first packet.
     */
    protected TypedPacket createRequest() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BinaryData.writeText("", bos);
        BinaryData.writeText("", bos);
        return new AuthRequestPacket(connection.getUserName(), name, CONTENT_TYPE, bos.toByteArray());
    }

    /**
     * Lets a PromptMessage pass and throws ChainedIOException for any other packet, with prefix
     * followed by the packet's string form as the message; execute itself does not call this.
     */
    protected void checkReply(TypedPacket packet) throws ChainedIOException {
        if (packet instanceof PromptMessage) {
            return;
        }
        throw new ChainedIOException(prefix + packet);
    }

    /**
     * Changes only a one-character input, by XOR with '=' (61, the same value decodeChars uses as
     * its default key); empty or longer input is returned unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '=');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so indexes 0, 5 and 10
     * share one key and index 7 uses the key for 2, then returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
