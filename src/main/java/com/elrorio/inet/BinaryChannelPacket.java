/*
 * Carries a raw byte payload addressed to one recipient channel as a command of a session, and
 * hands itself to a ChannelDataEventHandler when dispatched. Its name and parameter labels come
 * from a static table decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryChannelPacket extends AbstractDataCommand {

    /**
     * Stored by reference without a copy, so later changes to the caller's array show through
     * getPayload and the parameters string.
     */
    private final byte[] payload;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public BinaryChannelPacket(Session session, long recipientChannelId, byte[] payload) {
        super(session, recipientChannelId);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Builds the parameters text from two labels, the id inherited from AbstractDataCommand,
        // and the payload rendered by HexFormat.
        return strings[1] + id + strings[2] + new HexFormat().format(payload);
    }

    /**
     * The cast throws ClassCastException if any handler other than a ChannelDataEventHandler is
     * passed in.
     */
    protected void accept(EventHandler eventHandler) {
        ((ChannelDataEventHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 64;
        return chars;
    }

    /**
     * Index modulo 5 picks one of five XOR constants for each char; the array is changed in place
     * and the result interned.
     */
    private static String xorDecode(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 20;
                    break;
                case 1:
                    chars[i] ^= 63;
                    break;
                case 2:
                    chars[i] ^= 47;
                    break;
                case 3:
                    chars[i] ^= 66;
                    break;
                default:
                    chars[i] ^= 64;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
