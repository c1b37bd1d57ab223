/*
 * Wraps an AccessRulesQuery for one host in a ServiceLongTask whose title comes from a string
 * resource. Callers run it with runTask and then read the IP access rules the query fetched
 * through getRules.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccessRulesQuery;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class AccessRuleLoadTask extends ServiceLongTask {

    /**
     * Resource key for the task title, built once at class load by passing the stored chars
     * through decodeChars and then decodeString.
     */
    private static final String titleKey = decodeString(decodeChars(""));

    public AccessRuleLoadTask(EventContext context, String host) {
        super(context, new StringResource(context, titleKey).toString(), new AccessRulesQuery(context, host));
    }

    public IPAccessRule[] getRules(){
        // Casts the inherited worker back to the AccessRulesQuery given in the constructor. Read
        // it only after runTask, because the rules come from that query's run.
        return ((AccessRulesQuery)worker).getRules();
    }

    /**
     * Starts the task, and assertSuccess then rethrows any failure. Returns this so construction,
     * run and getRules can be chained.
     */
    public AccessRuleLoadTask runTask() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-char input gets this extra XOR with 120, which is applied before the
        // positional pass in decodeString.
        if (chars.length == 1) {
            chars[0] ^= 120;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; ++i) {
            // The key cycles every five positions; for example, index 7 falls in case 2 and is
            // XORed with '@'.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'G';

                    break;

                case 1:
                    chars[i] ^= 'C';

                    break;

                case 2:
                    chars[i] ^= '@';

                    break;

                case 3:

                    chars[i] ^= 't';

                    break;

                default:

                    chars[i] ^= 120;
            }
        }
        return new String(chars).intern();
    }
}
