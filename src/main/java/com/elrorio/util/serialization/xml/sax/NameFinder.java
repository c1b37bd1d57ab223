/*
 * Picks a Builder by element name, ignoring case. The constructor copies the given map with
 * upper-cased keys, and find upper-cases the name before the lookup. When nothing matches, find
 * throws FindException with the name appended. The attributes are not consulted.
 */
package com.elrorio.util.serialization.xml.sax;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NameFinder implements BuilderFinder {

    private final Map builders;

    public NameFinder(Map builders) {
        boolean flag = BuilderFinder.FindException.flowFlag;
        this.builders = new HashMap();
        for (Iterator iterator = builders.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            // Keys must be Strings or the cast fails. Keys that differ only in case collide, and
            // the last one in iteration order wins.
            this.builders.put(key.toUpperCase(), builders.get(key));
            if (flag) {
                break;
            }
        }
    }

    public Builder find(String name, Map attributes) throws BuilderFinder.FindException {
        // name must be non-null; e.g. "item" matches a builder registered as "Item" or "ITEM".
        Builder builder = (Builder) builders.get(name.toUpperCase());

        if (builder == null) {
            throw new BuilderFinder.FindException(errorPrefix + name);
        }

        return builder;
    }

    private static final String errorPrefix = decryptString(
            stringToChars("")
    );

    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '?');
        }

        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] input) {
        for (int i = 0, n = input.length; i < n; i++) {
            input[i] = (char) (input[i] ^ ((i % 5 == 0) ? 26 : ((i % 5 == 1) ? 57 : ((i % 5 == 2) ? 91 : ((i % 5 == 3) ? 24 : '?')))));
        }
        return new String(input).intern();
    }

}
