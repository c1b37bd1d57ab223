/*
 * Refreshes an account registry for one named service when the action fires. It loads the account
 * list and map, then runs a statistics task and stores its user figures in the same registry. The
 * registry is updated in three separate steps, so a failure in the statistics step leaves the new
 * accounts in place beside the earlier users. Any throwable ends the refresh and is fired as an
 * error event on the context instead of reaching the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class AccountStatsAction extends ContextAction {

    private final String serviceName;
    private final AccountRegistry accountRegistry;

    public AccountStatsAction(EventContext context, String serviceName, AccountRegistry registry) {
        // The name and description keys are static fields, so they are set at class
        // initialisation, before any constructor passes them up.
        super(context, nameKey, descriptionKey);

        Assert.notNull(serviceName);
        this.serviceName = serviceName;

        Assert.notNull(registry);
        accountRegistry = registry;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            AccountListTask listTask = new AccountListTask(context, serviceName).load();
            accountRegistry.setAccounts(listTask.getAccounts());
            accountRegistry.setAccountMap(listTask.getAccountMap());

            StatisticsTask statsTask = new StatisticsTask(context, serviceName).startAndWait();
            Statistics statistics = statsTask.getStatistics();
            accountRegistry.setUsers(statistics.getUsers());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Both keys are computed once by passing a literal through toChars and then decodeString, and
     * they serve only as this action's name and description keys.
     */
    private static final String nameKey = decodeString(toChars(""));
    private static final String descriptionKey = decodeString(toChars(""));

    /**
     * A one-character input has that char XORed with 0x2b, and any other length passes through
     * unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 0x2b);
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index mod 5, so the keys repeat every
     * five chars; index 6 gives 6 % 5 = 1 and key 3. The result is interned, so equal results
     * share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 61;
                    break;
                }
                case 1: {
                    k = 3;
                    break;
                }
                case 2: {
                    k = 16;
                    break;
                }
                case 3: {
                    k = 34;
                    break;
                }
                default: {
                    k = 43;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
