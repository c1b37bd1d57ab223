package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Simple utility class for formatting <code>double</code>s into a consistent format.
 *
 */
public class ByteFormat
{
    private static final String[] formats = new String[]{decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * Formats the byte count using a default pattern chosen by its unit.
     *
     * @param bytes the number of bytes to format
     * @return a human readable estimation of the number of bytes
     */
    public static String format(double bytes)
    {
        Measurement measurement = Measurement.create(bytes);
        String pattern = measurement.factor == 1 ? formats[0] : formats[1];

        return(new DecimalFormat(pattern + " " + measurement.unit).format(bytes / measurement.factor));
    }

    /**
     * Formats the byte count using the specified decimal format.
     *
     * @param bytes the number of bytes to format
     * @param pattern the pattern used to format the byte count
     * @return a human readable estimation of the number of bytes
     */
    public static String format(double bytes, String pattern)
    {
        Measurement measurement = Measurement.create(bytes);
        return(new DecimalFormat(pattern + " " + measurement.unit).format(bytes / measurement.factor));
    }

    private static char[] toXorChars(String string)
    {
        char[] temp = string.toCharArray();
        if (temp.length == 1) temp[0] ^= 0x11;

        return temp;
    }

    /**
     * Reverses the XOR masking applied to the stored text.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 67; break;
                case 1: key = 10; break;
                case 2: key = 36; break;
                case 3: key = 104; break;
                default: key = 17; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Class used for byte count measurement.
     * <p/>
     * Note this class is immutable.
     */
    public static final class Measurement {
        private static final long BYTE_FACTOR = 1;

        private static final String BYTE_STR = decode(toXorChars(""));

        private static final long KILOBYTE = 1 << 10;

        private static final String KILOBYTE_STR = decode(toXorChars(""));

        private static final long MEGABYTE = 1 << 20;

        private static final String MEGABYTE_STR = decode(toXorChars(""));

        private static final long GIGABYTE = 1 << 30;

        private static final String GIGABYTE_STR = decode(toXorChars(""));

        private static final long TERABYTE = 1L << 40;

        private static final String TERABYTE_STR = decode(toXorChars(""));

        /**
         * Factor the byte count requires to reach the specific unit.
         * <p/>
         * Eg. a byte count of 512 would require a factor of 1, a byte count of 16,384 would require
         * a factor of 1024, etc...
         */
        public final long factor;

        /**
         * The unit of measure for this byte count.
         */
        public final String unit;

        /**
         * Creates a measurement for the byte count.
         *
         * @param bytes the number of bytes
         * @return the measurement for the byte count
         */
        public static Measurement create(double bytes) {

            double byteCount = Math.abs(bytes);

            if ((0 <= byteCount) && (byteCount < KILOBYTE)) {
                return new Measurement(BYTE_FACTOR, BYTE_STR);
            }
            if ((KILOBYTE <= byteCount) && (byteCount < MEGABYTE)) {
                return new Measurement(KILOBYTE, KILOBYTE_STR);
            }
            if ((MEGABYTE <= byteCount) && (byteCount < GIGABYTE)) {
                return new Measurement(MEGABYTE, MEGABYTE_STR);
            }
            if ((GIGABYTE <= byteCount) && (byteCount < TERABYTE)) {
                return new Measurement(GIGABYTE, GIGABYTE_STR);
            }

            return new Measurement(TERABYTE, TERABYTE_STR);
        }

        public static Measurement equalize(double[] bytes) {

            Measurement measurement = Measurement.create(max(bytes));
            // normalise the byte counts
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] /= measurement.factor;
            }

            return measurement;
        }

        private static double max(double[] nums) {

            double max = Double.MIN_VALUE;
            for (int i = 0; i < nums.length; i++) {
                max = Math.max(nums[i], max);
            }
            return max;
        }

        private Measurement(long factor, String unit) {
            this.factor = factor;
            this.unit = unit;
        }

        private static char[] toXorChars(String string)
        {
            char[] temp = string.toCharArray();
            if (temp.length == 1) temp[0] ^= 0x51;

            return temp;
        }

        /**
         * Reverses the XOR masking applied to the stored text.
         */
        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 25; break;
                    case 1: key = 90; break;
                    case 2: key = 55; break;
                    case 3: key = 125; break;
                    default: key = 81; break;
                }
                chars[i] ^= key;
            }

            return new String(chars).intern();
        }
    }
}
