/*
 * Picks a Builder by the value of one named attribute. The attribute name and the keys of the
 * given map are upper-cased at construction, and find looks up the attribute's upper-cased value
 * in that copy. The attribute map passed to find must already use upper-case keys, as
 * SAXBuilder.convertAttributes produces, because the lookup uses the upper-cased attribute name. A
 * missing value, a value rejected by StringTools.isValidString, or a value with no matching
 * builder raises FindException.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AttributeFinder implements BuilderFinder {

    private final String attribute;
    private final Map builders;

    public AttributeFinder(String attribute, Map builders) {
        boolean flag = BuilderFinder.FindException.flowFlag;
        Assert.notNull(attribute);
        // Upper-casing here and in find makes matching ignore case, e.g. the attribute "type" is
        // looked up as "TYPE".
        this.attribute = attribute.toUpperCase();
        // The map is copied, so later changes to the caller's map do not affect lookups. Keys that
        // differ only in case, such as "a" and "A", collide, and the last one in iteration order
        // wins.
        this.builders = new HashMap();
        for (Iterator iterator = builders.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            this.builders.put(key.toUpperCase(), builders.get(key));
            if (flag) {
                Event.flowState++;
                break;
            }
        }
    }

    public Builder find(String name, Map attributes) throws BuilderFinder.FindException {
        boolean flag = BuilderFinder.FindException.flowFlag;
        String comandSet = (String) attributes.get(attribute);
        // A value that StringTools.isValidString does not accept, including one absent from the
        // map, stops the lookup here.
        if (!StringTools.isValidString(comandSet)) {
            throw new BuilderFinder.FindException(errorPrefix + attribute);
        }

        // Example: attributes {"TYPE"="list"} with a builder registered as "List" returns that
        // builder, because both sides are upper-cased to "LIST".
        Builder builder = (Builder) builders.get(comandSet.toUpperCase());
        if (builder == null) {
            throw new BuilderFinder.FindException(errorPrefix + attribute);
        }

        if (Event.flowState != 0) {
            BuilderFinder.FindException.flowFlag = !flag;
        }

        return builder;
    }

    private static final String errorPrefix = decryptString(
            stringToChars("")
    );

    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u0016');
        }

        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] input) {
        for (int i = 0, n = input.length; i < n; i++) {
            input[i] = (char) (input[i] ^ ((i % 5 == 0) ? 120 : ((i % 5 == 1) ? 36 : ((i % 5 == 2) ? 36 : ((i % 5 == 3) ? 32 : '\u0016')))));
        }
        return new String(input).intern();
    }

}
