package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

/**
 * <b>AuthDataEvent class.</b>
 * 
 */
public final class AuthDataEvent extends TripleValueRequest {
    public static final String PREFIX = xorDecode(xorPrepare(""));

    private final byte[] first;
    private final byte[] second;
    private final byte[] third;

    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
    };

    public static final byte[] PREFIX_BYTES =
        StringTools.encode(PREFIX, strings[3]);

    /**
     * Creates a new <code>AuthDataEvent</code>.
     * @param context Event dispatcher.
     * @param id First value passed to the base request.
     * @param usageId Second value passed to the base request.
     * @param first The first data array.
     * @param second The second data array.
     * @param third The third data array; may be <code>null</code>.
     */
    public AuthDataEvent(Session context, byte[] id, byte[] usageId,
                         byte[] first, byte[] second, byte[] third) {

        super(context, id, usageId, PREFIX_BYTES);
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
        this.third = third;
    }

    /**
     * Constructs a new <code>AuthDataEvent</code>; the string values
     * are converted to bytes.
     * @param context Dispatcher of the event.
     * @param id First value passed to the base request.
     * @param usageId Second value passed to the base request.
     * @param first First array.
     * @param second Second array.
     * @param third Third array.
     */
    public AuthDataEvent(Session context, String id, String usageId, String first, byte[] second, byte[] third) {
        this(context, StringTools.encode(id, strings[3]), StringTools.encode(usageId, strings[3]),
             StringTools.encode(first, strings[3]), second, third);
    }

    /**
     * Returns the array of first data.
     * @return The array of first data.
     */
    public byte[] getFirst() {
        return first;
    }

    /**
     * Returns the first data as a string.
     * @return The first data as a string.
     */
    public String getPrefixText() {
        return StringTools.decode(first, strings[3]);
    }

    /**
     * Returns the array of second data.
     * @return The array of second data.
     */
    public byte[] getSecond() {
        return second;
    }

    /**
     * Returns the array of third data.
     * @return The array of third data.
     */
    public byte[] getThird() {
        return third;
    }

    @Override
    public String getParametersString() {
        return super.getParametersString() + strings[1] + getPrefixText() +
                strings[0] + HexFormat.formatData(second) + (third != null ?
                (strings[2] + HexFormat.formatData(third)) : "");
    }

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1B;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x3D;
                    break;
                case 1:
                    key = 0x63;
                    break;
                case 2:
                    key = 0x26;
                    break;
                case 3:
                    key = 0x3A;
                    break;
                default:
                    key = 0x1B;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
