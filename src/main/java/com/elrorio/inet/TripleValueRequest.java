package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Base class for a request packet with three values.
 */
public abstract class TripleValueRequest extends CommandBase {

    private final byte[] firstBytes;
    private final byte[] secondBytes;
    private final byte[] thirdBytes;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Creates a new request packet.
     *
     * @param session     the session associated with this packet
     * @param firstBytes  the first value
     * @param secondBytes the second value
     * @param thirdBytes  the third value
     */
    protected TripleValueRequest(Session session, byte[] firstBytes, byte[] secondBytes, byte[] thirdBytes) {
        super(session);

        Assert.notNull(firstBytes);
        this.firstBytes = firstBytes;

        Assert.notNull(secondBytes);
        this.secondBytes = secondBytes;

        Assert.notNull(thirdBytes);
        this.thirdBytes = thirdBytes;
    }

    /**
     * Returns the first value bytes.
     *
     * @return the byte array representation
     */
    public byte[] getFirstBytes() {
        return firstBytes;
    }

    /**
     * Returns the first value.
     *
     * @return the string representation
     */
    public String getFirstString() {
        return StringTools.decode(firstBytes, strings[1]);
    }

    /**
     * Returns the second value bytes.
     *
     * @return the byte array representation
     */
    public byte[] getSecondBytes() {
        return secondBytes;
    }

    /**
     * Returns the second value.
     *
     * @return the string representation
     */
    public String getSecondString() {
        return StringTools.decode(secondBytes, strings[1]);
    }

    /**
     * Returns the third value bytes.
     *
     * @return byte array representation
     */
    public byte[] getThirdBytes() {
        return thirdBytes;
    }

    /**
     * Returns the third value.
     *
     * @return the string representation
     */
    public String getThirdString() {
        return StringTools.decode(thirdBytes, strings[1]);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[2] + sequenceNumber + strings[3] + getFirstString() + strings[5] + getSecondString() + strings[4] +
                getThirdString();
    }

    protected void accept(EventHandler eventHandler) {
        ((ExtendedRequestHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 61;
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 112;
                    break;
                case 1:
                    chars[i] ^= 18;
                    break;
                case 2:
                    chars[i] ^= 28;
                    break;
                case 3:
                    chars[i] ^= 103;
                    break;
                default:
                    chars[i] ^= 61;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
