/*
 * Button action that checks every input of a FailoverServicePanel. When all pass, it runs an
 * ApplyTask, built from the panel's manager configuration and substitution, through a
 * TaskPerformer. A verification failure shows a notification and focuses the failing component. A
 * TaskPerformer.ExecutionException is reported by firing an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.ApplyTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.TaskPerformer.ExecutionException;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction {

    /**
     * The panel that supplies both the checks and the task input. The constructor rejects null.
     */
    private final FailoverServicePanel panel;
    /**
     * Entry 0 is the notification title, entries 1 and 2 go to the ContextAction constructor, and
     * entry 3 is the resource key for the performer title.
     */
    private static final String[] strings = {decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))};

    public RunTaskAction(EventContext context, FailoverServicePanel panel) {
        super(context, strings[1], strings[2]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Runs before the task is built. If it throws, no ApplyTask is created and nothing is
            // started.
            panel.verifyAll();
            // The performer gets a single task.
            TaskPerformer executor = new TaskPerformer(getTitle(), true, new AbstractTask[]{buildTask()});
            executor.start();
        } catch (VerificationException ex) {
            new Notification(context, strings[0], ex.getMessage()).show();
            ex.setFocusToComponent();
        } catch (TaskPerformer.ExecutionException ex) {
            // Passes the exception to an ErrorEvent and fires it on the context.
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private String getTitle() {
        return new StringResource(context, strings[3]).toString();
    }

    private ApplyTask buildTask() {
        // The configuration and substitution are read from the panel at click time, after
        // verification.
        return new ApplyTask(context, panel.getManagerConfiguration(), panel.getSubstitution());
    }

    /**
     * A one-character literal is XORed with 0xb here before decodeChars XORs index 0 with 0x34.
     */
    private static char[] toCharBuffer(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0xb;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeChars(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 1 uses 6 and index 6 uses 6 as well.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x34;
                    break;
                case 1:
                    ac[i] ^= 6;
                    break;
                case 2:
                    ac[i] ^= 0x3b;
                    break;
                case 3:
                    ac[i] ^= 0x73;
                    break;
                default:
                    ac[i] ^= 0xb;
                    break;
            }
        }
        return new String(ac).intern();
    }

}
