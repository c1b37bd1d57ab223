package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Buffer implementation based on {@link MemoryBuffer} and {@link FileBuffer}.
 * When buffered content is smaller than maximum memory size,
 * this buffer uses {@link MemoryBuffer},
 * but when size of the content exceeds maximum allowed size
 * switches to {@link FileBuffer} implementation.
 */
public class AdaptiveBuffer implements Buffer {

    private final int maxMemorySize;
    private int written;
    private Buffer impl;
    private boolean changed;

    private static final String errorMessage = decodeString(toCharKey(""));

    /**
     * Creates a new buffer.
     *
     * @param maxMemorySize maximum amount of memory used by this buffer until it switches to temporary file-based buffer
     */
    public AdaptiveBuffer(int maxMemorySize) {
        Assert.greater(maxMemorySize, 0L, errorMessage);
        this.maxMemorySize = maxMemorySize;
        impl = new MemoryBuffer();
    }

    public int read() throws IOException {
        return impl.read();
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        return impl.read(bytes, off, len);
    }

    public long available() {
        return impl.available();
    }

    public long getReadIndex() {
        return impl.getReadIndex();
    }

    public void setReadIndex(long readIndex) {
        impl.setReadIndex(readIndex);
    }

    public void write(int b) throws IOException {
        changeImplementation(1);
        impl.write(b);
        ++written;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        changeImplementation(len);
        impl.write(bytes, off, len);
        written += len;
    }

    public long getWriteIndex() {
        return impl.getWriteIndex();
    }

    public void resetWrite() {
        impl.resetWrite();
    }

    public void close() {
        impl.close();
    }

    private void changeImplementation(int length) throws IOException {
        int guard = MemoryBuffer.loopGuard;
        if (!changed && written + length > maxMemorySize) {
            Buffer temp = new FileBuffer();
            long readIndex = getReadIndex();
            impl.setReadIndex(0L);
            int b;
            while ((b = impl.read()) != -1) {
                temp.write(b);
                if (guard != 0) {
                    break;
                }
            }
            temp.setReadIndex(readIndex);
            impl = temp;
            changed = true;
        }
    }

    /**
     * @param string string to be transformed.
     * @return string as char array, if size of string is less than 2 its chars are being xored with 'a'.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int _i = 0;
        for (int l = chars.length; l > _i; ++_i) {
            int _mod = _i % 5;
            char _key = 0;
            switch (_mod) {
                case 0:
                    _key = 57;
                    break;
                case 1:
                    _key = 95;
                    break;
                case 2:
                    _key = 89;
                    break;
                case 3:
                    _key = 100;
                    break;
                default:
                    _key = 97;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
