/*
 * Task that delivers one event to a fixed array of triggers, calling process on each one when the
 * task executes.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.task.AbstractTask;

public final class TriggerProcessingTask extends AbstractTask {

    private final Trigger[] triggers;
    private final Event event;

    public TriggerProcessingTask(Trigger[] triggers, Event event) {
        this.triggers = triggers;
        this.event = event;
    }

    @Override
    protected void execute() throws Exception {
        // Runs in array order; if one trigger throws, the exception leaves execute and the later
        // triggers are skipped.
        for (int i = 0; i < triggers.length; i++) {
            triggers[i].process(event);
        }
    }

}
