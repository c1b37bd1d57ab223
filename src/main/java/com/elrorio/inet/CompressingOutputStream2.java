/*
 * Output stream that runs every written byte through a CompressionEngine and forwards what the
 * engine produces to the wrapped stream, at most bufferSize bytes per pass. The one-argument
 * constructor sets the engine up to inflate, the two-argument one to deflate at the given level,
 * and nowrap records which was chosen. write drives the engine with the current flushMode, finish
 * drains it with mode 4, and close runs finish, end and the wrapped stream's close in that order.
 * After close the engine and stream fields are null, so the stream cannot be used again.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class CompressingOutputStream2 extends OutputStream {
    private static final String[] strings = new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))};
    protected CompressionEngine engine = new CompressionEngine();
    /**
     * Space offered to the engine on each pass; outBuffer is allocated from it once, so it must
     * not exceed outBuffer.length.
     */
    protected int bufferSize = 512;
    protected int flushMode = 0;
    protected byte[] outBuffer = new byte[this.bufferSize];
    /**
     * Reused one-byte array that lets write(int) go through the array path.
     */
    protected byte[] singleByte = new byte[1];
    protected boolean nowrap;
    private OutputStream out;

    public CompressingOutputStream2(OutputStream out) {
        this.out = out;
        this.engine.initInflate();
        this.nowrap = false;
    }

    public CompressingOutputStream2(OutputStream out, int level) {
        this.out = out;
        this.engine.initDeflate(level);
        this.nowrap = true;
    }

    @Override
    public void write(int i) throws IOException {
        // The cast keeps only the low 8 bits of i.
        this.singleByte[0] = (byte) i;
        this.write(this.singleByte, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        boolean b = CompressionEngine.fallback;
        int err;
        // A zero-length write returns before the engine is touched, so no empty pass runs.
        if (length == 0) return;
        // The engine reads directly from the caller's array for the length of this call.
        this.engine.input = buffer;
        this.engine.inputOffset = offset;
        this.engine.inputLength = length;
        // Loops while input remains or the last pass filled outBuffer completely (outputLength 0),
        // because a full buffer can mean more output is pending; each pass resets the output
        // window to the whole buffer.
        do {
            this.engine.output = this.outBuffer;
            this.engine.outputOffset = 0;
            this.engine.outputLength = this.bufferSize;
            if (nowrap) {
                err = this.engine.deflate(this.flushMode);
                if (b) err = this.engine.inflate(this.flushMode);
            } else {
                err = this.engine.inflate(this.flushMode);
            }
            // In write only 0 counts as success; any other code becomes a CompressionException
            // carrying the engine's message, with a mode-specific prefix.
            if (err != 0) {
                String prefix = (nowrap ? strings[2] : strings[1]) + strings[0];
                throw new CompressionException(prefix + this.engine.message);
            }
            // Bytes produced in this pass are bufferSize minus the space left: with bufferSize 512
            // and outputLength 200, 312 bytes are written out.
            out.write(this.outBuffer, 0, this.bufferSize - this.engine.outputLength);
        } while (this.engine.inputLength > 0 || this.engine.outputLength == 0);
    }

    public int getFlushMode() {
        return this.flushMode;
    }

    public void setFlushMode(int fm) {
        this.flushMode = fm;
    }

    /**
     * Drains the engine with flush mode 4 using the same loop rule as write. Here both 0 and 1 are
     * accepted as results, passes that produce nothing write nothing, and an IOException from the
     * final flush is dropped.
     */
    public void finish() throws IOException {
        boolean b = CompressionEngine.fallback;
        int err;
        do {
            this.engine.output = this.outBuffer;
            this.engine.outputOffset = 0;
            this.engine.outputLength = this.bufferSize;
            if (nowrap) {
                err = this.engine.deflate(4);
                if (b) err = this.engine.inflate(4);
            } else {
                err = this.engine.inflate(4);
            }
            if (err != 1 && err != 0) {
                String prefix = (nowrap ? strings[2] : strings[1]) + strings[0];
                throw new CompressionException(prefix + this.engine.message);
            }
            if (this.bufferSize - this.engine.outputLength > 0)
                out.write(this.outBuffer, 0, this.bufferSize - this.engine.outputLength);
        } while (this.engine.inputLength > 0 || this.engine.outputLength == 0);
        try {
            this.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Releases the engine in the mode the constructor chose, frees it and nulls the field, so
     * later calls to write, finish, getTotalIn or getTotalOut throw NullPointerException.
     */
    public void end() {
        if (this.nowrap) {
            this.engine.endDeflate();
            if (CompressionEngine.fallback) this.engine.endInflate();
        } else {
            this.engine.endInflate();
        }
        this.engine.free();
        this.engine = null;
    }

    @Override
    public void close() throws IOException {
        try {
            finish();
        } catch (IOException e) {
        } finally {
            end();
            this.out.close();
            this.out = null;
        }
    }

    /**
     * Counts are read from the engine, so take them before close or end.
     */
    public long getTotalIn() {
        return this.engine.totalIn;
    }

    public long getTotalOut() {
        return this.engine.totalOut;
    }

    /**
     * Flushes only the wrapped stream and does not call the engine; draining the engine is
     * finish's job.
     */
    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    /**
     * Only a single-character input is altered, by XOR with 'E' (69, which is also decodeChars's
     * default key); other inputs pass through.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'E');
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, so indexes 1, 6 and
     * 11 use 48, and returns the interned result.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
