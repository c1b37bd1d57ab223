/*
 * Serves as the base for long-running GUI tasks that hand their work to a ManagementOperation.
 * execute runs the worker and copies its error into the task's error field. onDone then fires a
 * status event with a completion message from a string resource, but only when that error is null.
 * Both constructors require a non-null event context and worker; the shorter one passes true as
 * LongTask's verbose flag.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public abstract class ServiceLongTask extends LongTask {

    private static final String doneMessageKey = decodeString(decodeChars(""));

    protected final EventContext eventContext;
    protected final ManagementOperation worker;
    /**
     * This static flag is separate from the verbose argument passed to the constructors and is not
     * read in this class.
     */
    public static boolean verbose;

    protected ServiceLongTask(EventContext eventContext, String name, boolean verbose,
                              ManagementOperation worker) {
        super(name, verbose);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(worker);
        this.worker = worker;
    }

    protected ServiceLongTask(EventContext eventContext, String name,
                              ManagementOperation worker) {
        super(name, true);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(worker);
        this.worker = worker;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void execute() throws Exception {
        worker.run();
        // Besides any exception run throws, the worker's reported error is stored here and decides
        // whether onDone reports completion.
        error = worker.getError();
    }

    @Override
    protected void onDone() {
        super.onDone();
        // A non-null error means execute recorded a worker failure, so no completion message is
        // fired.
        if (error == null) {
            new StatusEvent(eventContext, new StringResource(eventContext, doneMessageKey).toString())
                    .fire();
        }
    }

    /**
     * Returns the worker's context, which need not be the eventContext field used for the status
     * event.
     */
    protected EventContext getEventContext() {
        return worker.getEventContext();
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeString runs.
     */
    private static char[] decodeChars(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= 0x68;}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {61, 30, 118, 80, 104})[i % 5]);
        }
        return new String(array).intern();
    }

}
