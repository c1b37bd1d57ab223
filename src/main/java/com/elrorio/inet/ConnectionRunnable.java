/*
 * Connection task that handles each onConnection callback the same way: it wraps the connection in
 * a ConnectionContext, announces that context with a DispatchEvent, and then queues a
 * ConnectionTask2 for it on the executor. Cancelling the task also stops that executor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

public class ConnectionRunnable extends ConnectionTask
{
    private final EventContext context;
    private final TaskExecutor executor;

    public ConnectionRunnable(Connector connector, EventContext context, TaskExecutor executor)
    {
        super(connector);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(executor);
        this.executor = executor;
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // The executor is stopped after the base cancel. It is the same executor that receives
        // every ConnectionTask2 queued by this object.
        executor.stop();
    }

    @Override
    protected void onConnection(Connection c)
    {
        ConnectionContext ctx = new ConnectionContext(context, c, true);
        // The context is announced through the event before its task is handed to the executor.
        new DispatchEvent(context, ctx).dispatch();
        executor.addTask(new ConnectionTask2(ctx));
    }
}
