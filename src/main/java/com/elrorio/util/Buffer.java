/*
 * A growable byte array in which index is the logical length and bytes past it are spare capacity.
 * Most methods check positions with Assert, using strings[1] as the message, and call allocate
 * before writing past the free space. getBuffer exposes the live array, which allocate replaces
 * when it grows, so a reference taken earlier can go stale after any write. BufferInputStream and
 * BufferOutputStream read from and write to the same instance through get/set and getBuffer.
 */
package com.elrorio.util;

public final class Buffer {

    private byte[] buffer;
    private int index;
    private static final String[] strings =
            new String[]{
                    decodeString(
                            decodeChars("")),
                    decodeString(
                            decodeChars(""))};

    public Buffer(int capacity) {
        this.buffer = new byte[capacity];
        this.index = 0;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public int getLength() {
        return index;
    }

    public void setLength(int length) {
        // Only negative lengths are rejected; growing the length exposes whatever bytes the array
        // already holds in that range, because nothing is cleared.
        Assert.greaterOrEqual(length, 0L, strings[0]);

        if (buffer.length < length) {
            int add = length - index;
            allocate(add);
        }
        index = length;
    }

    public int available() {
        return buffer.length - index;
    }

    public void allocate(int length) {
        // Returns only when strictly more than length bytes are free; otherwise the new capacity
        // is 1.5 times the old capacity plus the shortfall. Example: capacity 10, index 8, request
        // 5 gives a shortfall of 3 and a new capacity of (int)(13 * 1.5) = 19.
        if (available() > length) {
            return;
        }
        int add = length - available();
        length = buffer.length + add;
        byte[] b = new byte[(int) (length * 1.5)];
        // Only the content range 0..index-1 is carried over to the new array.
        System.arraycopy(buffer, 0, b, 0, index);
        buffer = b;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public Buffer append(byte b) {
        allocate(1);
        buffer[index] = b;
        index++;
        return this;
    }

    public Buffer append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    public Buffer append(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);

        allocate(length);
        System.arraycopy(bytes, offset, buffer, index, length);
        index += length;

        return this;
    }

    public Buffer insert(int offset, byte[] bytes, int off, int len) {
        // offset may equal index, in which case the bytes go at the end.
        Assert.inRangeInclusive(offset, 0L, index, strings[1]);
        Assert.isValidArray(bytes, off, len);

        int i = offset + len;
        int size = len + index - offset;

        // This evaluates to allocate(len).
        allocate(size - (index - offset));

        // Shifts the tail right by len first to open a gap; arraycopy handles the overlap within
        // one array correctly.
        System.arraycopy(buffer, offset, buffer, i, index - offset);
        System.arraycopy(bytes, off, buffer, offset, len);
        index += len;

        return this;
    }

    public byte get(int offset) {
        // Only positions 0..index-1 hold content.
        Assert.inRangeInclusive(offset, 0L, index - 1, strings[1]);

        return buffer[offset];
    }

    public void set(byte b, int offset) {
        Assert.inRangeInclusive(offset, 0L, index, strings[1]);

        // offset == index appends one byte and grows the length; smaller offsets overwrite in
        // place.
        if (offset < index) {
            buffer[offset] = b;
        } else {
            append(b);
        }
    }

    public void set(byte[] bytes, int offset, int length, int index) {
        Assert.isValidArray(bytes, offset, length);
        Assert.inRangeInclusive(index, 0L, this.index, strings[1]);

        // Positive only when the write runs past the current end, so allocation is requested just
        // for the overflow.
        int resize = length - (this.index - index);
        if (resize > 0) {
            allocate(resize);
        }

        System.arraycopy(bytes, offset, buffer, index, length);
        // The length becomes the end of the written bytes, dropping anything beyond. Example: at
        // length 10, writing 3 bytes at position 4 leaves length 7.
        this.index = index + length;
    }

    public boolean startsWith(byte[] target) {
        if (this.getLength() < target.length) {
            return false;
        }

        for (int i = 0; i < target.length; i++) {
            // Goes through get, so each comparison is range-checked against the current length.
            if (target[i] != this.get(i)) {
                return false;
            }
        }

        return true;
    }

    public boolean endsWith(byte[] target) {
        if (this.getLength() < target.length) {
            return false;
        }

        int index = this.getLength() - target.length;
        for (int i = 0; i < target.length; i++, index++) {
            if (target[i] != this.get(index)) {
                return false;
            }
        }
        return true;
    }

    public Buffer delete(int offset) {
        Assert.inRangeInclusive(offset, 0L, index - 1, strings[1]);

        // Truncates the content at offset; capacity is unchanged.
        index = offset;
        return this;
    }

    public Buffer delete(int start, int end) {
        Assert.inRangeInclusive(start, 0L, end, strings[1]);
        Assert.inRangeInclusive(end, 0L, index, strings[1]);

        // Removes the range start..end-1 by shifting the tail left over it.
        System.arraycopy(buffer, end, buffer, start, index - end);
        index -= end - start;

        return this;
    }

    /**
     * Reverses only the content; spare capacity is left as it is.
     */
    public Buffer reverse() {
        byte t;
        int i = 0;
        int j = index - 1;
        while (i < j) {
            t = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = t;
            i++;
            j--;
        }

        return this;
    }

    public int find(byte b) {
        for (int i = 0; i < index; i++) {
            if (b == buffer[i]) {
                return i;
            }
        }
        // Returns the first matching position, or -1 if the byte does not occur.
        return -1;
    }

    public void reset() {
        // Keeps the array and its capacity and only empties the logical content.
        index = 0;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[index];
        System.arraycopy(buffer, 0, b, 0, index);
        return b;
    }

    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x000F;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            int c = (int) chars[i];
            switch (i % 5) {
                case 0 :
                    c ^= 0x0003;
                    break;
                case 1 :
                    c ^= 0x0019;
                    break;
                case 2 :
                    c ^= 0x0058;
                    break;
                case 3 :
                    c ^= 0x0050;
                    break;
                default :
                    c ^= 0x000F;
                    break;
            }
            chars[i] = (char) c;
        }
        return (new String(chars)).intern();
    }

}
