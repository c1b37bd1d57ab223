/*
 * An action that fetches the statistics of one domain through a StatisticsTask, waiting for it to
 * finish, and announces them in a StatisticsEvent. Any failure is fired as an ErrorEvent instead,
 * and no statistics event is sent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction {

    public static boolean enabled;

    private final String domainName;
    public static boolean countEvents;

    public ShowStatisticsAction(EventContext context, String domainName) {
        // title and description are static and are set at class initialization, so they are ready
        // here even though they are declared further down.
        super(context, title, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The event below is fired only if this call returns without throwing.
            Statistics statistics = new StatisticsTask(context, domainName).startAndWait().getStatistics();
            new StatisticsEvent(context, domainName, statistics).fire();
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }


    private static final String title = decodeChars(toCharBuffer(""));
    private static final String description = decodeChars(toCharBuffer(""));



    /**
     * Only a one-character input gets this extra XOR before decodeChars runs.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 48);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo five, then interns the text.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 49 : i % 5 == 1 ? 1 : i % 5 == 2 ? 23 : i % 5 == 3 ? 83 : 48));
        }
        return new String(chars).intern();
    }
}
