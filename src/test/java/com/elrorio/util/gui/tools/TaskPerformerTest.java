/*
 * Checks that TaskPerformer runs its tasks one after another in array order and stops at the first
 * task that throws. That task's exception comes back as the cause of an ExecutionException thrown
 * from start, and the tasks after it never run.
 */
package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.task.AbstractTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaskPerformerTest {

    @Test
    void tasksRunInOrderAndTheFirstFailureStopsTheRunAndIsThrown() throws Exception {
        // Every task appends its name here, which records both which tasks ran and in what order.
        final List<String> ran = new ArrayList<>();
        AbstractTask first = new AbstractTask("first") {
            protected void execute() {
                ran.add("first");
            }
        };
        AbstractTask failing = new AbstractTask("failing") {
            protected void execute() throws Exception {
                ran.add("failing");
                throw new IOException("disk full");
            }
        };
        AbstractTask last = new AbstractTask("last") {
            protected void execute() {
                ran.add("last");
            }
        };

        // The assertions below read the list right after start returns, so in this setup the tasks
        // have run by the time start returns or throws.
        TaskPerformer.ExecutionException e = assertThrows(TaskPerformer.ExecutionException.class,
            () -> new TaskPerformer("saving", true, new AbstractTask[] {first, failing, last}).start());
        assertEquals("disk full", e.getCause().getMessage());
        // The last task never ran, because the failing task stopped the run.
        assertEquals(List.of("first", "failing"), ran);

        // The same task objects are reused, so the list is emptied before the second run.
        ran.clear();
        new TaskPerformer("saving", true, new AbstractTask[] {first, last}).start();
        assertEquals(List.of("first", "last"), ran);
    }
}
