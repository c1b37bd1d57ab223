/*
 * Holds a named range from start to end for a transfer, with a read or write mode. Every field is
 * final, so the entry never changes after construction, and visitors receive it through its own
 * overload.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.transfer.Transfer;
import com.elrorio.util.Assert;

public final class RangedEntry extends BaseEntry {

    /**
     * Only these two values pass the constructor's inclusive range check on mode.
     */
    public static final int MODE_READ = 0;
    public static final int MODE_WRITE = 1;

    private final String name;
    private final long start;
    private final long end;
    private final int mode;

    /**
     * Unlike the other entries, the name is only checked for null, and start and end are stored as
     * given, without being compared to each other.
     */
    public RangedEntry(Transfer transfer, String name, long start, long end, int mode) {
        super(transfer);
        Assert.notNull(name);
        Assert.inRangeInclusive(mode, MODE_READ, MODE_WRITE, errorMessage);
        this.name = name;
        this.start = start;
        this.end = end;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getMode() {
        return mode;
    }

    public void accept(EntryVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Declared above errorMessage because static fields initialize in textual order and
     * decodeString reads this array for each character.
     */
    private static final int [] xor_keys = new int[]{0x14, 0x61, 0x6b, 0x28, 0x1a};

    private static final String errorMessage = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String seed) {
        char [] chars = seed.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decodeString(char [] encoded) {
        for(int i = 0; i < encoded.length; i++) {
            encoded[i] ^= xor_keys[i % xor_keys.length];
        }
        return new String(encoded).intern();
    }
}
