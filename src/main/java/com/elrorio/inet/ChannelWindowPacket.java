package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A channel request packet with a fixed type name.
 */
public final class ChannelWindowPacket extends ChannelRequestPacket {

    public static final String channelName;
    public static final byte[] channelNameBytes;

    static {
        channelName = decodeString(decodeChars(""));
        channelNameBytes = StringTools.encode(channelName, decodeString(decodeChars("")));
    }

    /**
     * Creates a new packet.
     *
     * @param session            the session associated with this packet
     * @param recipientChannelId recipient channel id
     * @param bytesToAdd         bytes to add
     * @param maxPacketSize      third numeric value of the packet
     */
    public ChannelWindowPacket(Session session, long recipientChannelId, long bytesToAdd,
                               long maxPacketSize) {
        super(session, channelNameBytes, recipientChannelId, bytesToAdd, maxPacketSize);
    }

    protected void accept(EventHandler handler) {
        ((ChannelWindowEventHandler) handler).handle(this);
    }

    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 56;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 91;
                    break;
                case 1:
                    chars[i] ^= 39;
                    break;
                case 2:
                    chars[i] ^= 49;
                    break;
                case 3:
                    chars[i] ^= 13;
                    break;
                default:
                    chars[i] ^= 56;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
