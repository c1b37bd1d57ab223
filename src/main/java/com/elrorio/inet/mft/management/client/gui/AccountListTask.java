/*
 * Lists the accounts on a named server by wrapping an AccountListWorker in a ServiceLongTask with
 * a localized title. load runs the task and rethrows any failure; the two accessors then read the
 * worker's results as an array or as a map.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountListWorker;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Map;

final class AccountListTask
        extends ServiceLongTask {

    public AccountListTask(EventContext context, String serverName) {
        super(context, new StringResource(context, titleKey).toString(), new AccountListWorker(
                context, serverName));
    }

    public Account[] getAccounts() {
        // The cast holds because the constructor always hands an AccountListWorker to the
        // superclass. The results are read from the worker, so they are meaningful only after load
        // has finished.
        return ((AccountListWorker) worker).getAccounts();
    }

    public Map getAccountMap() {
        return ((AccountListWorker) worker).getAccountMap();
    }

    public AccountListTask load()
            throws Throwable {
        // start runs the worker and assertSuccess turns a failed outcome into a thrown Throwable.
        // Returning this lets callers chain, as in load().getAccounts().
        start();
        assertSuccess();
        return this;
    }

    // Single-character constants get an extra XOR before the positional decoding.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Restores a string constant stored in XOR-masked form.
    private static String decodeString(char[] chars) {
        // This uses the same index-modulo-5 XOR as the other classes, with its own key set; for
        // example, index 3 uses key 79.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Resolved once at class initialization and used as the StringResource key for the task title.
     */
    private static final String titleKey = decodeString(encodeChars(""
    ));
}
