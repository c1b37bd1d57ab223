/*
 * Event that carries bytes for a channel together with a non-null CommandPayload target. Handlers
 * receive it through accept, which casts each one to ChannelDataHandler. The String constructor
 * encodes its body with StringTools.encode and gets the channel id from nextId(connection). It
 * uses the same strings entry that getDecodedData later gives to StringTools.decode, so text
 * passes through one consistent conversion both ways. getParametersString builds the log text from
 * id, the decoded payload and the target.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ChannelDataEvent extends AbstractDataCommand {

    /**
     * Stored by reference. getData returns this same array, so the caller and the event share it.
     */
    private final byte[] data;
    private final CommandPayload target;

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Both data and target must be non-null. The id check, if any, is left to AbstractDataCommand.
     */
    public ChannelDataEvent(Session connection, long channelId, byte[] data, CommandPayload target) {
        super(connection, channelId);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(target);
        this.target = target;
    }

    public ChannelDataEvent(Session connection, String body, CommandPayload target) {
        // nextId(connection) is evaluated as an argument before this(...) delegates, so every use
        // of this constructor asks the connection for a new id.
        this(connection, nextId(connection), StringTools.encode(body, strings[1]), target);
    }

    public byte[] getData() {
        return data;
    }

    public String getDecodedData() {
        // Uses strings[1], as the encoding constructor does. Bytes from another conversion may not
        // round-trip to the same text.
        return StringTools.decode(data, strings[1]);
    }

    public CommandPayload getTarget() {
        return target;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[2] + id + strings[3] + getDecodedData() + strings[4] + target + "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelDataHandler)handler).onChannelData(this);
    }

    /**
     * Only a single-character input is altered, by XOR with 0x57. Anything longer goes to
     * decodeString as is.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x57);
        }
        return ch;
    }

    /**
     * Each char is XORed with one of five keys, chosen by index modulo 5. For example, index 5 is
     * case 0 again and uses key 15. The interned result is shared by equal strings.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 15;
                    break;

                case 1: // '\001'
                    k = 70; // 'F'
                    break;

                case 2: // '\002'
                    k = 54; // '6'
                    break;

                case 3: // '\003'
                    k = 56; // '8'
                    break;

                default:
                    k = 87; // 'W'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
