/*
 * Adds a report to a table model through a dialog. Each confirmed form entry is built into a
 * report, checked against the model and gated on the client options allowing the report service.
 * It is then generated on the named service and added to the model. The dialog opens again after a
 * generation failure so the user can correct the entry, and cancelling ends the action with
 * nothing added. When the report service is not permitted, a notification shows the license type
 * and the action ends.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ReportAddAction extends ContextAction {

    private final ReportTableModel model;
    private final String serviceName;

    public ReportAddAction(EventContext context, String service, ReportTableModel tableModel) {
        // strings[3] and strings[2] act as the name and description keys, and the static block
        // fills the array before any constructor runs.
        super(context, strings[3], strings[2]);

        Assert.notNull(tableModel);
        model = tableModel;

        Assert.notNull(service);
        serviceName = service;
    }

    /**
     * The same form and dialog are reused on every pass of the loop, so values the user entered
     * stay in place after an error or a duplicate warning.
     */
    public void actionPerformed(ActionEvent event) {
        int i = DomainReportsItem.counter2;
        ReportFormPanel form = new ReportFormPanel(context);
        StandardDialog dialog = new StandardDialog(null,
            new StringResource(context, strings[6]).toString(), form, context);
        Report report = null;
        // Loops while the dialog is not cancelled, and the only other exits are the returns after
        // a successful add or a refused service check.
        while (!runDialog(dialog)) {
            report = form.buildReport();
            // A report the model already holds triggers a notification that shows its name.
            if (model.containsReport(report)) {
                new Notification(context, strings[4], strings[5], 0).show(report.getName());
                if (i == 0) {
                    continue;
                }
            }
            try {
                // Generation must finish without throwing before the report joins the model, so a
                // failed generation adds no table entry.
                if (!checkService()) return;
                new ReportGenerationTask(context, serviceName, report).perform();
                model.addReport(report);
                return;
            } catch (Throwable e) {
                // The error is reported and the loop shows the dialog again instead of ending the
                // action.
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns false after a notification with the license type when the loaded options lack the
     * report service descriptor class; any loading failure propagates to the caller's catch.
     */
    private boolean checkService() throws Throwable {
        ClientOptions options = ClientOptions.load(context);
        if (!options.hasActionClass(ReportServiceDescriptor.class)) {
            showNotification(options.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showNotification(String message) {
        // strings[1] and strings[0] are the notification's keys, and message is passed to show.
        new Notification(context, strings[1], strings[0], 0).show(message);
    }

    /**
     * Seven texts read by index above, so each index 0 to 6 must keep the order filled in the
     * static block.
     */
    private static final String[] strings;

    static {
        String[] sArray = new String[7];

        sArray[0] = decodeString(toChars(""));
        sArray[1] = decodeString(toChars(""));
        sArray[2] = decodeString(toChars(""));
        sArray[3] = decodeString(toChars(""));
        sArray[4] = decodeString(toChars(""));
        sArray[5] = decodeString(toChars(""));
        sArray[6] = decodeString(toChars(""));

        strings = sArray;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x1b.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 0x1b);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 5 wraps to key
     * 85.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 85;
                    break;
                }
                case 1: {
                    k = 61;
                    break;
                }
                case 2: {
                    k = 91;
                    break;
                }
                case 3: {
                    k = 112;
                    break;
                }
                default: {
                    k = 27;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
