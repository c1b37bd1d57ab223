package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Gets the data task of a session (see {@link DataConnectionRequest}) and runs it in the calling
 * thread, until its data connection is closed or it is canceled.
 */
public class TaskRunner implements Runnable
{
    private final Session session;

    public TaskRunner(Session session)
    {
        this.session = session;
    }

    public void run()
    {
        CancellableTask task;
        try
        {
            // Building throws HandleException when no data connection can be had.
            task = new DataConnectionRequest(session, true).build();
        }
        catch (HandleException e)
        {
            // no data connection: the handler has already told the client
            return;
        }
        // This runs in the calling thread and returns only once the task ends.
        task.run();
    }
}
