package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

/**
 * The data task of an FTP session: it holds the data connection open for its transfer
 * until the connection is closed or the task is canceled (ABOR, QUIT, REIN).
 * While it is not done, a new data command reuses its connection.
 */
public class CancellableTask extends AbstractTask
{
    /**
     * The longest wait between checks that the connection has closed.
     */
    private static final long POLL_MILLIS = 200L;

    private final Session session;
    private final Connection connection;
    private final Transfer transfer;

    public CancellableTask(Session session, Connection connection, Transfer transfer)
    {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(transfer);
        this.transfer = transfer;
    }

    /**
     * Runs the task on a thread of its own.
     *
     * @return this task
     */
    public CancellableTask start()
    {
        // Set before the thread starts, so the task already counts as in progress when start
        // returns.
        inProgress.setValue(true);
        Thread thread = new Thread(this);
        // A daemon thread does not keep the JVM running after a session ends.
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    protected void execute() throws Exception
    {
        // Ends when the connection closes or the task is canceled. The wait returns early when
        // canceled becomes true; otherwise the closed state is checked every 200 ms.
        while (!connection.isClosed() && !canceled.waitUntilTrue(POLL_MILLIS))
        {
        }
    }

    @Override
    protected void onDone()
    {
        // Closes the data connection however the task ended.
        connection.close();
    }

    /**
     * Cancels the task and closes its data connection, which stops a running transfer.
     */
    @Override
    public void cancel()
    {
        super.cancel();
        // Closing the connection stops a transfer that is blocked on it, which the canceled flag
        // alone does not.
        connection.close();
    }

    public boolean isDataConnectionClosed()
    {
        return connection.isClosed();
    }

    /**
     * Same as isDataConnectionClosed.
     */
    public boolean isConnectionClosed()
    {
        return isDataConnectionClosed();
    }
}
