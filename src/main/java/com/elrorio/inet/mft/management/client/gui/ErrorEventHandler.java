/*
 * Registers itself on an EventContext as the handler for ErrorEvent. For each event it logs the
 * error, publishes the message as a StatusEvent and shows it in a notification. The binding is
 * made in the constructor and removed only by destroy, so the handler keeps receiving events until
 * destroy is called. The logger is looked up once, under a constant name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorEventHandler implements Destroyable, ErrorEvent.Handler {

    private static final String loggerName = encode(prepare(""));
    private static final String notificationTitle = encode(prepare(""));
    private static final String unknownErrorText = encode(prepare(""));

    private final EventContext context;
    private final Logger logger;

    public ErrorEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The logger is fetched once and reused by every handle call.
        logger = Logger.getLogger(loggerName);
        this.context.bind(ErrorEvent.class, this);
    }

    public void handle(ErrorEvent event) {
        Throwable t = event.getError();
        // The throwable is passed to the logger, so its stack trace is recorded even when it has
        // no message.
        logger.log(Level.WARNING, "", t);
        // A null message falls back to the localized unknown-error text, so neither the status
        // event nor the notification gets null.
        String msg = t.getMessage() != null ? t.getMessage() : new StringResource(context, unknownErrorText).toString();
        // The status line is updated before the notification is shown.
        new StatusEvent(context, msg).fire();
        new Notification(context, notificationTitle, msg).show();
    }

    /**
     * Reverses the bind made in the constructor, for this instance only.
     */
    public void destroy() {
        context.unbind(ErrorEvent.class, this);
    }

    private static char[] prepare(String s) {
        // A one-character input is changed before encode runs; empty and longer inputs are not.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // The key depends on the index modulo 5, so keys cycle through five values.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
