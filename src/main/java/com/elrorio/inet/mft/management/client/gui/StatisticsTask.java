/*
 * Long-running task that fetches statistics for one service through a StatisticsProvider worker,
 * with a localized title. startAndWait starts the task, throws if it did not succeed, and returns
 * the task itself. The call can therefore be chained straight into getStatistics, as
 * ServiceStartupGuard does.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.StatisticsProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class StatisticsTask extends ServiceLongTask {

    private static final String title = encode(prepare(""));

    public StatisticsTask(EventContext context, String serviceName) {
        // The title is localized each time a task is built, and the provider becomes the inherited
        // worker.
        super(context, new StringResource(context, title).toString(), new StatisticsProvider(context, serviceName));
    }

    public Statistics getStatistics() {
        // The cast holds because the constructor always passes a StatisticsProvider as the worker.
        return ((StatisticsProvider)worker).getStatistics();
    }

    public StatisticsTask startAndWait() throws Throwable {
        // getStatistics should be read only after this method returns without throwing.
        start();
        assertSuccess();
        return this;
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed before encoding.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // Position modulo 5 selects the key for each character.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
