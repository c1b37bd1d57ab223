package com.elrorio.inet;

import java.io.ByteArrayOutputStream;

/**
 * <b>InflaterFilter class.</b>
 * Filter that uncompresses data.  Uses <link>InflateStream</link> class
 * to do the work.
 * 
 */
public class InflaterFilter extends TransformFilter {
    public static final String NAME = xorDecode(toXorChars(""));

    private static final int BUFFER_SIZE = 128 * 1024;

    private boolean noWrap = false;

    private final InflateStream inflater = new InflateStream();
    private final byte[] outputBuffer = new byte[BUFFER_SIZE];

    private static final String errorMessage = xorDecode(toXorChars(""));

    /**
     * Constructs a new <code>InflaterFilter</code>.
     * @param noWrap If <code>true</code>, no wrapping will be applied.
     */
    public InflaterFilter(boolean noWrap) {
        super(NAME);
        this.noWrap = noWrap;
        if (this.noWrap) {
            inflater.initNoWrap(-1);
        } else {
            inflater.init();
        }
    }

    /**
     * Does not use the wrapper.
     */
    public void useNoWrap() {
        inflater.initNoWrap(-1);
        noWrap = true;
    }

    /**
     * Uses the wrapper.
     */
    public void useWrap() {
        inflater.init();
        noWrap = false;
    }

    @Override
    public String getName() { return NAME; }

    @Override
    public byte[] process(byte[] source) {
        return processRange(source, 0, source.length);
    }

    /**
     * This method will perform this filter's operation on the specified range of data.
     * @param source Enclosing data block (full range).
     * @param position Offset into <code>source</code> where processing should start.
     * @param length Length of data to process.
     * @return Results of operation (output).
     */
    @Override
    public byte[] processRange(byte[] source, int position, int length) {

        inflater.input = source;
        inflater.inputOffset = position;
        inflater.inputLength = length;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        do {
            inflater.output = outputBuffer;
            inflater.outputOffset = 0;
            inflater.outputAvailable = outputBuffer.length;
            if ((noWrap? inflater.inflateNoWrap(1): inflater.inflate(1)) != 0) {
                throw new RuntimeException(errorMessage);
            }

            // bytes written to the output buffer
            output.write(this.outputBuffer, 0, this.outputBuffer.length - inflater.outputAvailable);
        }
        // a full buffer may leave more to inflate; less than full: the input is used up, or the stream ended
        while (inflater.outputAvailable == 0);
        return output.toByteArray();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4A;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x3C;
                    break;
                case 1:
                    key = 0x69;
                    break;
                case 2:
                    key = 0x5F;
                    break;
                case 3:
                    key = 0x2B;
                    break;
                default:
                    key = 0x4A;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
