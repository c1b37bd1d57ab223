/*
 * Gives concrete generators a common layer: it holds three string constants for subclasses and
 * makes each subclass name the Metrics class it accepts, which the base class compares against in
 * checkMetrics. The constants are built once, at class load, by passing literals through toChars
 * and decode.
 */
package com.elrorio.inet.mft.audit.reporting.export;

public abstract class AbstractMetricsReportGenerator extends AbstractReportGenerator {

    protected static final String unitLabel = decode(toChars(""));
    protected static final String title = decode(toChars(""));
    protected static final String headerLabel = decode(toChars(""));


    protected AbstractMetricsReportGenerator(ReportTableWriter summaryRenderer, ReportSettings chartWriter) {
        super(summaryRenderer, chartWriter);
    }

    /**
     * The value is compared with metrics.getClass() in checkMetrics, so it must be the exact
     * runtime class of the metrics this generator handles.
     */
    public abstract Class getMetricsClass();

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so the key pattern repeats
     * every five chars, then interns the resulting string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
