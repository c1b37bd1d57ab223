/*
 * Base for workflow actions run as tasks. The task lifecycle hooks clear the error, record it,
 * then report the run: a failure or cancellation becomes the result message, and unless logging is
 * switched off an ActionExecutedEvent is fired with the domain, the concrete action class, the
 * message and a success flag. Subclasses supply a description and their property descriptors.
 * setDomain should be called before a logged run, since the domain goes into the event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.task.AbstractTask;

public abstract class AbstractAction extends AbstractTask {

    /**
     * Protected so subclasses can include it among their getPropertyDescriptors.
     */
    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(true));

    protected Domain domain;

    /**
     * Stays empty after a successful run; only onDone writes it, and only on failure.
     */
    protected String resultMessage = "";

    protected Throwable error;

    protected boolean logAction = true;

    private static final String canceledMessage = decodeToString(toXorChars(""));

    public static int actionCounter;

    protected AbstractAction() {
    }

    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Throwable getError() {
        return error;
    }

    public boolean getLogAction() {
        return logAction;
    }

    public void setLogAction(boolean logAction) {
        this.logAction = logAction;
    }

    /**
     * Reads the cancel flag held by AbstractTask.
     */
    @Override
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    public abstract String getDescription();

    public abstract PropertyDescriptor[] getPropertyDescriptors();

    /**
     * Clears the error left by an earlier run, so success is judged on this run alone.
     */
    @Override
    protected void onStart() {
        error = null;
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }

    /**
     * super.onDone runs first. Success means onError was not called since onStart.
     */
    @Override
    protected void onDone() {
        super.onDone();

        boolean success = error == null;
        if (!success) {
            resultMessage = createResultMessage();
        }

        if (logAction) {
            new ActionExecutedEvent(domain, getClass(), resultMessage, success).fire();
        }
    }

    /**
     * Cancellation takes priority over the error text. Otherwise the error message is used, or
     * Throwable.toString when that message is null. Called only when error is non-null.
     */
    private String createResultMessage() {
        if (isCanceled()) {
            return canceledMessage;
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001D';
        }
        return chars;
    }

    /**
     * Builds the constants above by XORing each char with one of five values chosen by its index
     * modulo 5, then interning the result.
     */
    private static String decodeToString(char[] chars) {
        int i = chars.length;
        for (int j = 0; i > j; j++) {
            char cr1 = chars[j];
            char a;
            switch (j % 5) {
                case 0:
                    a = 'l';
                    break;
                case 1:
                    a = '\177';
                    break;
                case 2:
                    a = '5';
                    break;
                case 3:
                    a = 'S';
                    break;
                default:
                    a = '\u001D';
                    break;
            }
            chars[j] = (char) (cr1 ^ a);
        }
        return new String(chars).intern();
    }
}
