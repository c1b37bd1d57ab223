/*
 * Command holding an integer code and a map of parameters. The map is copied into its own HashMap
 * at construction, so later additions to the caller's map do not reach the command.
 * getParametersString renders the inherited id, the code and each map entry, with strings[3]
 * between entries.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterizedCommand extends AbstractDataCommand {

    private final int code;
    private final Map params;

    public int getCode() {
        return code;
    }

    public Map getParams() {
        return params;
    }

    public ParameterizedCommand(Session source, int code, Map params) {
        // Passes 0L to AbstractDataCommand.
        super(source, 0L);
        this.code = code;
        // new HashMap(null) throws NullPointerException. The copy is shallow, so keys and values
        // are shared with the caller, and getParams returns this internal map itself.
        this.params = new HashMap(params);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        int index = 0;
        // Layout is strings[2], id, strings[4], code, strings[1], followed by the entries.
        StringBuffer buffer = new StringBuffer(strings[2]).append(id);
        buffer.append(strings[4]).append(code);
        buffer.append(strings[1]);
        // Entries follow HashMap iteration order, not the order they were inserted in the caller's
        // map.
        for (Object o : params.entrySet()) {
            // index is post-incremented, so the separator goes before every entry except the
            // first; three entries get it twice.
            if (index++ > 0) {
                buffer.append(strings[3]);
            }

            Map.Entry entry = (Map.Entry) o;
            buffer.append(entry.getKey()).append("").append(entry.getValue());
        }
        buffer.append("");
        return buffer.toString();
    }

    protected List getEntries() {
        return null;
    }

    @Override
    protected void accept(EventHandler handler) {
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed here before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 53;
        }

        return chars;
    }

    /**
     * Five strings are built at class load, and getName and getParametersString index them.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
