/*
 * Runs a ReportOperation built for the given title as a long task and exposes the reports it
 * produced. runAndWait starts the task, asserts success and returns the task itself, so a call can
 * chain into getReports.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ReportTask extends ServiceLongTask {

    private static final String titleKey = decodeString(decodeChars(""));

    public ReportTask(EventContext context, String title) {
        // The given title goes to the ReportOperation; the task's own display name comes from a
        // string resource.
        super(context, new StringResource(context, titleKey).toString(), new ReportOperation(context, title));
    }


    public Report[] getReports() {
        // The cast holds because the constructor always passes a ReportOperation as the worker.
        return ((ReportOperation) worker).getReports();
    }

    public ReportTask runAndWait() throws Throwable {
        start();
        // A failed run surfaces as a Throwable here instead of reaching the return.
        assertSuccess();
        return this;
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeString runs.
     */
    private static char[] decodeChars(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 1;}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {58, 94, 71, 122, 1})[i % 5]);
        }
        return new String(array).intern();
    }
}
