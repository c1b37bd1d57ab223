package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * <b>DataRangeEvent class.</b>
 * 
 */
public final class DataRangeEvent extends CommandBase {

    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;

    private final long start;
    private final long length;
    private final byte[] startData;
    private final byte[] endData;

    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare(""))
    };

    /**
     * Creates a new <code>DataRangeEvent</code>.
     * @param context Event dispatcher.
     * @param start Start of the range.
     * @param length Length of the range; must not be negative.
     * @param startData The data start marker.
     * @param endData The data end marker.
     */
    public DataRangeEvent(Session context, long start, long length,
                          byte[] startData, byte[] endData) {

        super(context);
        this.start = start;
        Assert.greaterOrEqual(length, 0L, strings[4]);
        this.length = length;
        Assert.notNull(startData);
        this.startData = startData;
        Assert.notNull(endData);
        this.endData = endData;
    }

    /**
     * Constructs a new <code>DataRangeEvent</code>; the markers are
     * converted to bytes.
     * @param context Dispatcher of the event.
     * @param start Start of the range.
     * @param length Length of the range.
     * @param startData Start data.
     * @param endData End data.
     */
    public DataRangeEvent(Session context, long start, long length, String startData, String endData) {
        this(context, start, length, StringTools.encode(startData, strings[3]),
             StringTools.encode(endData, strings[3]));
    }

    /**
     * Returns the start.
     * @return The start.
     */
    public long getStart() {
        return start;
    }

    /**
     * Returns the length.
     * @return The length.
     */
    public long getLength() {
        return length;
    }

    /**
     * Returns the array of start data.
     * @return The array of start data.
     */
    public byte[] getStartData() {
        return startData;
    }

    /**
     * Returns the array of end data.
     * @return The array of end data.
     */
    public byte[] getEndData() {
        return endData;
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        return strings[1] + sequenceNumber + strings[0] + start + strings[2] + length;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DataRangeEventHandler)eventHandler).onDataRangeEvent(this);
    }

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3D;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x71;
                    break;
                case 1:
                    key = 0x0E;
                    break;
                case 2:
                    key = 0x0E;
                    break;
                case 3:
                    key = 0x36;
                    break;
                default:
                    key = 0x3D;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
