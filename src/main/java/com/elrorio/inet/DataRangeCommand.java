/*
 * A data command that carries a byte payload, a non-negative offset and a second byte array, with
 * an id that is either given or taken from nextId for the session. getParametersString builds one
 * text line from fixed table strings, the id, hex dumps of both arrays, the offset and the length
 * of the extra array. Only the first dumpLength(extra.length) bytes of the extra array are dumped.
 * accept hands the command to a DataRangeCommandListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataRangeCommand
extends AbstractDataCommand {
    private final byte[] data;
    private final long offset;
    private final byte[] extra;
    /**
     * The eight entries are decoded once at class load. Entry 7 is the message for the offset
     * check; the others are pieces of the parameter text, used in the order 1, 5, 6, 3, 2, 4.
     */
    private static final String[] strings = {DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars("")), DataRangeCommand.decodeString(DataRangeCommand.decodeChars(""))};

    public DataRangeCommand(Session session, long id, byte[] data, long offset, byte[] extra) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
        // An offset of 0 passes this check; only negative offsets fail it.
        Assert.greaterOrEqual(offset, 0L, strings[7]);
        this.offset = offset;
        Assert.notNull(extra);
        this.extra = extra;
    }

    public DataRangeCommand(Session session, byte[] data, long offset, byte[] extra) {
        // Delegates to the main constructor with the id that nextId returns for this session.
        this(session, DataRangeCommand.nextId(session), data, offset, extra);
    }

    public byte[] getData() {
        return this.data;
    }

    public long getOffset() {
        return this.offset;
    }

    public byte[] getExtra() {
        return this.extra;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The full length of the extra array is printed even when its dump is cut to dumpLength
        // bytes, so a reader can see how much was left out.
        return strings[1] + id + strings[5] + HexFormat.formatData(this.data) + strings[6] + this.offset + strings[3] + this.extra.length + strings[2] + HexFormat.formatData(this.extra, 0, dumpLength(this.extra.length)) + strings[4];
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DataRangeCommandListener)eventHandler).handle(this);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            // A single-character input is XORed with one mask; any other length is returned
            // untouched.
            chars[index] = (char)(chars[index] ^ 0x61);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        // The same array is both read and rewritten, and each index is visited once.
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = DataRangeCommand.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The first parameter is ignored and replaced by a mask chosen by position mod 5.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 28;
                break;
            }
            case 1: {
                key = 1;
                break;
            }
            case 2: {
                key = 95;
                break;
            }
            case 3: {
                key = 118;
                break;
            }
            default: {
                key = 97;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
