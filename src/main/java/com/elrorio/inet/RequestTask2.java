/*
 * Sends one AuthRequestPacket built from the connection's user name, the inherited name field,
 * commandName and an empty payload, then reads a response and passes it to checkResponse. clone
 * goes through the copy constructor, which hands the source task to RequestTask's copy
 * constructor. execute relies on the inherited channel and connection fields being set before it
 * runs.
 */
package com.elrorio.inet;

public class RequestTask2 extends RequestTask {

    public RequestTask2() {
    }

    public RequestTask2(RequestTask2 clone) {
        super(clone);
    }

    @Override
    public Object clone() {
        return new RequestTask2(this);
    }

    @Override
    protected void execute() throws Exception {

        TypedPacket message = createMessage();
        // The response is read only after the send returns.
        channel.send(message);

        checkResponse(readResponse());
    }

    /**
     * Public and static, built at class load, so other code can read it without an instance.
     */
    public static final String commandName = decodeToString(toXorChars(""));

    private TypedPacket createMessage() {
        // An empty array rather than null is used as the payload.
        return new AuthRequestPacket(connection.getUserName(), name, commandName, new byte[0]);
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed here before decodeToString runs.
        if (chars.length == 1) {
            chars[0] ^= 19;
        }

        return chars;
    }
}
