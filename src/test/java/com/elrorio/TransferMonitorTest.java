/*
 * Checks that a TransferMonitor hands a worker thread's failure to the thread blocked in
 * awaitCompletion, and that interrupting the monitor makes a looping worker fail at its next
 * refreshClient call. Each worker reports its failure through its thread group's
 * uncaughtException. The test registers each worker with setWorker before starting it.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TransferMonitorTest {

	/** A worker's failure reaches the waiting thread; a cancelled worker stops at its next step. */
	@Test
	void failureReachesWaiterAndCancelStopsWorker() throws Exception {
		TransferMonitor monitor = new TransferMonitor();
		GeneralException failure = new GeneralException("step failed");
		WorkerThread failing = new WorkerThread(monitor, "w") {
			@Override
			public void run() {
				getThreadGroup().uncaughtException(this, failure);
			}
		};
		monitor.setWorker(failing);
		failing.start();
		// assertSame checks that the waiter receives the very exception object the worker
		// reported, not a copy or a wrapper.
		assertSame(failure, assertThrows(GeneralException.class, monitor::awaitCompletion));

		TransferMonitor cancelled = new TransferMonitor();
		WorkerThread looping = new WorkerThread(cancelled, "w") {
			@Override
			public void run() {
				try {
					while (true) refreshClient();
				} catch (GeneralException e) {
					getThreadGroup().uncaughtException(this, e);
				}
			}
		};
		cancelled.setWorker(looping);
		looping.start();
		// Without this interrupt the loop would never end. The next refreshClient then throws
		// GeneralException, which the catch above passes to the thread group, so awaitCompletion
		// rethrows it.
		cancelled.interrupt();
		assertThrows(GeneralException.class, cancelled::awaitCompletion);
	}
}
