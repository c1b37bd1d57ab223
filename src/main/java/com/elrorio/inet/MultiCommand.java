/*
 * A task sequence whose tasks act as fallbacks for one another. execute runs them in order and
 * stops at the first task that leaves error null, and clone copies the sequence through the copy
 * constructor.
 */
package com.elrorio.inet;

public class MultiCommand
extends TaskSequence {
    public MultiCommand() {
    }

    public MultiCommand(MultiCommand multiCommand) {
        super(multiCommand);
    }

    @Override
    public Object clone() {
        return new MultiCommand(this);
    }

    // Runs the tasks in order until one of them completes without an error
    @Override
    protected void execute() throws Exception {
        int count = this.tasks.size();
        for (int index = 0; index < count; ++index) {
            // Before each later attempt, the previous error is cleared and pause is called. If
            // every task fails, the last task's error stays set; with no tasks, nothing runs.
            if (index > 0) {
                this.error = null;
                this.pause();
            }
            this.runTask((RequestTask)this.tasks.get(index));
            if (this.error == null) {
                return;
            }
        }
    }
}
