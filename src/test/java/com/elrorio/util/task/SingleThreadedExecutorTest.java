/*
 * Queues three tasks on a SingleThreadedExecutor, the middle one of which throws, and checks that
 * the other two still run in the order they were added. The tasks run on the executor's own
 * thread, so the test polls the synchronized list before stopping it.
 */
package com.elrorio.util.task;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SingleThreadedExecutorTest {

    @Test
    void tasksRunInTheOrderAddedAndAFailingOneDoesNotStopTheOthers() throws Exception {
        final List done = Collections.synchronizedList(new ArrayList());
        SingleThreadedExecutor executor = new SingleThreadedExecutor(true);
        AbstractTask last = null;
        for (int i = 0; i < 3; i++) {
            final int n = i;
            last = new AbstractTask("t" + i) {
                protected void execute() {
                    if (n == 1) {
                        throw new IllegalStateException("fails");
                    }
                    done.add(Integer.valueOf(n));
                }
            };
            executor.addTask(last);
        }
        executor.start();
        assertTrue(executor.isStarted());
        // Waits for two entries, not three, because task 1 adds nothing; the five-second deadline
        // keeps the test from hanging if the executor stalls.
        for (long end = System.currentTimeMillis() + 5000; done.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        executor.stop();
        assertEquals(List.of(0, 2), done);
        // The last task has already run, so waiting on it should return true at once.
        assertTrue(last.waitUntilDone(1000));
    }
}
