package com.elrorio;

/**
 * Thread of a transfer job that can be cancelled: the job calls
 * {@link #refreshClient()} between its steps, which ends the job once the
 * thread was interrupted.
 */
public class WorkerThread extends Thread {

    public WorkerThread(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * Checks whether the job was cancelled.
     *
     * @throws GeneralException the thread was interrupted.
     */
    protected void refreshClient() throws GeneralException {
        // isInterrupted does not clear the flag, so every later check in the same job ends it too.
        if (isInterrupted()) {
            throw new GeneralException(new InterruptedException());
        }
    }
}
