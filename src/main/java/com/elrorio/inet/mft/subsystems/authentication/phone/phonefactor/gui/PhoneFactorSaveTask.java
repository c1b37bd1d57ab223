/*
 * Applies a service descriptor change as a LongTask. runTask stores the title and a ServiceUpdater
 * built from the old and new descriptors, then calls execute. The work hook sets the title, runs
 * the updater and sets progress to 100. Any error message the updater leaves is then rethrown as
 * an exception.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.ServiceUpdater;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.CancelledException;
import com.elrorio.util.gui.tools.longtask.ExecutionException;
import com.elrorio.util.gui.tools.longtask.LongTask;

public class PhoneFactorSaveTask extends LongTask {

    private String taskTitle;
    private ServiceUpdater job;

    public void runTask(String title, EventContext context, String implementor, ServiceDescriptor serviceDescriptor, ServiceDescriptor newDescriptor) throws CancelledException, ExecutionException {
        taskTitle = title;
        job = new ServiceUpdater(context, implementor, serviceDescriptor, newDescriptor);
        execute();
    }

    @Override
    protected void work() throws Exception {
        setTaskTitle(taskTitle);
        job.run();
        // Progress reaches 100 even when the update failed, and the exception follows it.
        setTaskProgress(100);
        if (job.getErrorMessage() != null) {
            throw new Exception(job.getErrorMessage());
        }
    }
}
