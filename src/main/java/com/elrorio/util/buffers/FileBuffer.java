/*
 * Stores buffered bytes in a temporary file opened for random access. Separate read and write
 * positions are kept in fields rather than in the file pointer. Every read and write first seeks
 * to its own position, so reads and writes can be interleaved on the single RandomAccessFile. The
 * file is created when an instance is built, marked for deletion at JVM exit, and removed by close
 * or by finalize.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Implementation of {@link Buffer} based on temporary
 * file.
 */
public class FileBuffer implements Buffer {

    /**
     * Field initializers run before the constructor body, so the temporary file already exists
     * when deleteOnExit and the RandomAccessFile are set up. A failure while creating it is why
     * the constructor declares IOException.
     */
    private final File file = File.createTempFile(messages[1], messages[3]);
    private final RandomAccessFile data;
    /**
     * Offsets into the file for the next byte to read and the next byte to write, tracked apart
     * from the file's own pointer.
     */
    private long readIndex;
    private long writeIndex;

    private static final String[] messages = new String[]{
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    /**
     * Constructor
     *
     * @throws java.io.IOException when I/O error occur on creating or opening file
     */
    public FileBuffer() throws IOException {
        file.deleteOnExit();
        data = new RandomAccessFile(file, messages[2]);
    }

    public int read() throws IOException {
        // The seek is needed because a write may have moved the shared file pointer since the last
        // read; at end of file -1 is returned and readIndex stays put.
        data.seek(readIndex);
        int read = data.read();
        if (read != -1) {
            ++readIndex;
        }
        return read;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        // Same seek-then-read pattern as the single-byte read; readIndex advances by the count
        // actually read, not by len.
        data.seek(readIndex);
        int bytesRead = data.read(bytes, off, len);
        if (bytesRead != -1) {
            readIndex += bytesRead;
        }
        return bytesRead;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        // Only offsets of bytes already written are accepted, 0 through writeIndex - 1, so an
        // empty buffer accepts none and the end offset itself is rejected.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1L, messages[0]);
        this.readIndex = readIndex;
    }

    public void write(int b) throws IOException {
        // Seeks so the byte lands at writeIndex even if a read moved the file pointer.
        data.seek(writeIndex);
        data.write(b);
        ++writeIndex;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        data.seek(writeIndex);
        data.write(bytes, off, len);
        writeIndex += len;
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    /**
     * Only rewinds the write position: the file keeps its length and old bytes, later writes
     * overwrite from offset 0, and readIndex is unchanged.
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    public void close() {
        IOTools.close(data);
        file.delete();
    }

    @Override
    protected void finalize() throws Throwable {
        // Deletes the temporary file for buffers that were never closed explicitly.
        close();
        super.finalize();
    }

    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed, XORed with 0x04; any other length is passed to
        // decodeString as is.
        if (chars.length == 1) {
            chars[0] ^= 0x04;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int _i = 0;
        for (int l = chars.length; l > _i; ++_i) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, and the
            // result is interned.
            int _mod = _i % 5;
            char _key = 0;
            switch (_mod) {
                case 0:
                    _key = 88;
                    break;
                case 1:
                    _key = 84;
                    break;
                case 2:
                    _key = 25;
                    break;
                case 3:
                    _key = 82;
                    break;
                default:
                    _key = 4;
            }
            chars[_i] = (char) (chars[_i] ^ _key);
        }
        return new String(chars).intern();
    }

}
