/*
 * Replaces placeholders in a string with values from the current row of a JDBC ResultSet, as one
 * stage of a StringFilter chain. The first group of the placeholder regex gives a column label.
 * The column's value is read, passed through a fixed regex rewrite and substituted for every
 * occurrence of that placeholder. The filter owns the ResultSet and closes it in doDispose.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultSetPlaceholderFilter
        extends StringFilter {

    private static final String[] encodedStrings;
    private static final String placeholderPrefix;
    private static final String placeholderSubstitutePattern;
    private static final String placeholderRegex;

    static {
        encodedStrings = new String[]{
                decryptString(prepareChars("")),
                decryptString(prepareChars("")),
        };

        placeholderPrefix = decryptString(prepareChars(""));
        placeholderRegex = decryptString(prepareChars(""));
        placeholderSubstitutePattern = decryptString(prepareChars(""));
    }

    private final ResultSet resultSet;
    private final Pattern placeholderPattern;

    public ResultSetPlaceholderFilter(ResultSet rs) {
        this(rs, null);
    }

    public ResultSetPlaceholderFilter(ResultSet rs, StringFilter next) {
        super(next);
        Assert.notNull(rs);
        this.resultSet = rs;
        this.placeholderPattern = Pattern.compile(placeholderRegex);
    }

    @Override
    protected String doApply(String tmpl) throws ProcessException {
        try {
            Matcher m = placeholderPattern.matcher(tmpl);
            // The matcher keeps scanning the original template while tmpl is reassigned. A key
            // that appears twice is therefore looked up twice, although the first replaceAll has
            // already replaced both occurrences.
            while (m.find()) {
                String key = m.group(1);
                String val = lookupValue(key);
                // val is used as a replaceAll replacement string, so backslashes and dollar signs
                // in it are interpreted, not copied literally.
                tmpl = tmpl.replaceAll(quotePlaceholder(key), val);
            }
            return tmpl;
        } catch (Exception e) {
            // Any failure is wrapped with this filter as its source. This includes an unknown
            // column and a SQL NULL value, whose toString call throws NullPointerException.
            throw new ProcessException(this, e);
        }
    }

    protected void doDispose() {
        // After dispose the ResultSet is closed, so any later doApply fails with a
        // ProcessException.
        DBTools.close(resultSet);
    }

    private String lookupValue(String key)
            throws Exception {
        String ret = (resultSet.getObject(key)).toString();
        return ret.replaceAll(encodedStrings[0], encodedStrings[1]);
    }

    private String quotePlaceholder(String str) {
        // Builds the regex for one key by substituting the key into the fixed placeholder pattern.
        return placeholderPrefix.replaceAll(placeholderSubstitutePattern, str);
    }

    private static char[] prepareChars(String fromDec) {
        char[] encr = fromDec.toCharArray();
        if (encr.length == 1) {
            encr[0] ^= 'n';
        }
        return encr;
    }

    /**
     * Uses the same position-cycled XOR scheme as the other authentication class, with different
     * values.
     */
    private static String decryptString(char[] encr) {
        StringBuffer buf = new StringBuffer();
        for (char lt : encr) {
            switch (buf.length() % 5) {
                case 0:
                    lt ^= 98;
                    break;
                case 1:
                    lt ^= 65;
                    break;
                case 2:
                    lt ^= 46;
                    break;
                case 3:
                    lt ^= 80;
                    break;
                default:
                    lt ^= 110;
                    break;
            }
            buf.append(lt);
        }
        return buf.toString().intern();
    }
}
