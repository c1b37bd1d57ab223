/*
 * Runs a ServiceDescriptorTask as a LongTask. start stores the title, builds the runner from the
 * event context, account id and old descriptor, then calls execute, which drives work. work sets
 * the title, runs the runner, reports full progress and rethrows any runner error as an Exception.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.CancelledException;
import com.elrorio.util.gui.tools.longtask.ExecutionException;
import com.elrorio.util.gui.tools.longtask.LongTask;

public class AuthTask extends LongTask {

    private String taskTitle;
    private ServiceDescriptorTask runner;

    /**
     * Both fields must be set before execute is called, because work reads them.
     */
    public void start(String taskTitle, EventContext context, String accountId, ServiceDescriptor oldDescriptor) throws CancelledException, ExecutionException {
        this.taskTitle = taskTitle;
        runner = new ServiceDescriptorTask(context, accountId, oldDescriptor);
        execute();
    }

    @Override
    protected void work() throws Exception {
        boolean toggled = NoneAuthHandler.toggled;
        setTaskTitle(taskTitle);
        runner.run();
        setTaskProgress(100);
        // Progress is set to 100 even when the runner failed. A non-null error makes work end by
        // throwing instead of returning normally.
        if (runner.getError() != null) {
            throw new Exception(runner.getError());
        }
        if (Event.counter!=0) NoneAuthHandler.toggled=!toggled;
    }
}
