package com.elrorio;

/**
 * Thread group of a transfer's worker: keeps the failure that ended the
 * worker and hands it to the thread that waits for the transfer.
 * {@link #interrupt()} cancels the transfer.
 */
class TransferMonitor extends ThreadGroup {

    private Thread worker;
    private Throwable failure;

    public TransferMonitor() {
        super(TransferMonitor.class.getName());
    }

    public void setWorker(Thread worker) {
        this.worker = worker;
    }

    @Override
    public synchronized void uncaughtException(Thread t, Throwable e) {
        // Only the first uncaught failure is kept; later ones are dropped.
        if (failure == null) {
            failure = e;
        }
    }

    /**
     * Waits until the worker has ended.
     *
     * @throws GeneralException the worker failed, or the wait was interrupted
     * (the worker is then cancelled).
     */
    public void awaitCompletion() throws GeneralException {
        try {
            // setWorker must have been called first.
            worker.join();
        } catch (InterruptedException e) {
            // Interrupting the group interrupts the worker too, which cancels the transfer.
            interrupt();
            throw new GeneralException(e);
        }
        Throwable e;
        // Read under the same lock that uncaughtException writes under.
        synchronized (this) {
            e = failure;
        }
        // A GeneralException is rethrown as is; anything else is wrapped with its message and
        // cause. No failure means success.
        if (e instanceof GeneralException) {
            throw (GeneralException) e;
        }
        if (e != null) {
            throw new GeneralException(e.getMessage(), e);
        }
    }
}
