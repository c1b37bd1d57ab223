/*
 * Action that starts a domain's service, or stops it when setRunning(true) has been called, and
 * then opens its statistics view. running changes only through setRunning, which also updates the
 * button text; actionPerformed never changes it. Any failure is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

public final class ToggleServiceAction extends ContextAction {
    private static final String valueKey = decodeChars(toCharBuffer(""));
    private static final String description = decodeChars(toCharBuffer(""));
    private static final String stopText = decodeChars(toCharBuffer(""));
    private static final String startText = decodeChars(toCharBuffer(""));

    private final String domainName;
    private boolean running;

    public ToggleServiceAction(EventContext context, String domainName) {
        super(context, startText, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void setRunning(boolean running) {
        putValue(valueKey, new StringResource(context, running ? stopText : startText).toString());
        this.running = running;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Running with ShowStatisticsAction.enabled true: stop, then start again. Running with
            // it false: stop only. Not running: start. Each case then shows statistics.
            toggle:
            {
                if (running) {
                    new ServiceStopTask(context, domainName).startAndWait();
                    if (!ShowStatisticsAction.enabled) break toggle;
                }
                new StartDomainTask(context, domainName).startAndWait();
            }
            new ShowStatisticsAction(context, domainName).actionPerformed(e);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
    // Flips the first character of a single-character string before the XOR pass
    private static char[] toCharBuffer(String s) {
        char[] r = s.toCharArray();
        if (r.length == 1) {
            r[0] = (char)(r[0] ^ 28);
        }
        return r;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeChars(char[] c) {
        for(int i = 0, v; (v = c.length) > i; i++) {
            c[i] = (char)(c[i] ^ (i % 5 == 0 ? 41 : i % 5 == 1 ? 95 : i % 5 == 2 ? 76 : i % 5 == 3 ? 17 : 28));
        }
        return new String(c).intern();
    }
}
