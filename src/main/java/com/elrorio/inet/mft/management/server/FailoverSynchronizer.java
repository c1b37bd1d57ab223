/*
 * Runs management operations in the background and, after each one ends, reports the outcome to
 * every domain that a DomainListRequest returns. execute queues an operation on an executor that
 * the constructor starts, and makes this object the operation's listener. The executor's
 * completion callbacks then call fireSyncEvents, which fires one FailoverSynchronizationEvent per
 * domain with a success flag and an optional message. destroy stops that executor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

class FailoverSynchronizer implements ManagementTask, AbstractTask.Listener {

    private final EventContext eventContext;
    private final SingleThreadedExecutor executor;
    private final Logger logger;

    public FailoverSynchronizer(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        executor = new SingleThreadedExecutor(true);
        logger = Logger.getLogger(messages[1]);
        executor.start();
    }

    public void destroy() {
        executor.stop();
    }

    /**
     * The listener is set before the operation is queued, so the completion callbacks below are
     * wired up before the task can run.
     */
    public void execute(ManagementOperation operation) {
        operation.setListener(this);
        executor.addTask(operation);
    }

    public void taskStarted(AbstractTask task) {
    }

    /**
     * A failure is logged and reported to the domains as unsuccessful, with the throwable's
     * toString() as the message. Success passes a null message.
     */
    public void taskError(AbstractTask task, Throwable t) {
        logger.log(Level.WARNING, messages[0], t);
        fireSyncEvents(false, t.toString());
    }

    public void taskDone(AbstractTask task) {
        fireSyncEvents(true, null);
    }

    //Fire sync event on every domain
    private void fireSyncEvents(boolean success, String message) {
        boolean flag = ServerFlags.breakFlag;
        // The domain list is fetched fresh on each call, so domains added after construction are
        // included.
        Domain[] subDomains = new DomainListRequest(eventContext).dispatch().getDomains();
        int i = 0;
        while (i < subDomains.length) {
            new FailoverSynchronizationEvent(subDomains[i], success, message).fire();

            i++;

            if (flag)
                break;
        }
    }

    /**
     * Log text, built once at class load by passing each literal through toXorChars and then
     * decodeString.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'R';
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, so the key
     * sequence repeats every five characters. For example, index 7 uses the case-2 key, as index 2
     * does. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = '/';
                    break;
                case 1:
                    xor = '\t';
                    break;
                case 2:
                    xor = 'p';
                    break;
                case 3:
                    xor = '>';
                    break;
                default:
                    xor = 'R';
                    break;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
}
