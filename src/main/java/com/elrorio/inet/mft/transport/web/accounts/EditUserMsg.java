/*
 * Reads a request to edit a user, inheriting every accessor from AddUserMsg and adding a list of
 * resource paths. It owns DELIM_PATTERN, which AddVirtualPathMsg.getActualPaths also uses, so
 * changing the pattern changes the parsing in both classes.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg extends AddUserMsg {
    /**
     * Static initializers run in textual order, so NAME is assigned before the static block sets
     * PARAM_RESOURCES and DELIM_PATTERN.
     */
    private static final String NAME = decodeString(toXorChars(""));
    public static final String RESOURCE_DELIM = "";
    public static final String PARAM_RESOURCES;
    /**
     * The pattern is compiled once and shared. Pattern instances are immutable, so concurrent
     * requests can split with it.
     */
    public static final Pattern DELIM_PATTERN;

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public String[] getPaths() {
        String paramData = requestContext.getParameter(PARAM_RESOURCES);
        // Returns an empty array when the parameter is absent, so callers can iterate without a
        // null check. Pattern.split drops trailing empty strings, so input that ends with the
        // delimiter yields no empty last entry.
        return paramData != null ? DELIM_PATTERN.split(paramData) : new String[0];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a single-character input is XORed with 0x3f.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 63;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    static {
        PARAM_RESOURCES = decodeString(toXorChars(""));
        // Pattern.compile treats the decoded text as a regular expression, so any regex
        // metacharacters in it are interpreted, not matched literally.
        DELIM_PATTERN = Pattern.compile(decodeString(toXorChars("")));
    }

    public interface Handler extends EventHandler {
        void handle(EditUserMsg message);
    }
}
