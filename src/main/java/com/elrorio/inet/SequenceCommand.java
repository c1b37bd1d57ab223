/*
 * TaskSequence that runs its tasks in list order and calls pause between consecutive tasks, never
 * before the first.
 */
package com.elrorio.inet;

public class SequenceCommand extends TaskSequence {
	public SequenceCommand() {
	}

	public SequenceCommand(SequenceCommand source) {
		super(source);
	}

	@Override
	public Object clone() {
		// Copies through the copy constructor rather than Object.clone.
		return new SequenceCommand(this);
	}

	@Override
	protected void execute() throws Exception {
		// Size is read once, so tasks added during the run are not executed.
		int size = this.tasks.size();

		for(int i = 0; i < size; ++i) {
			if (i > 0) {
				this.pause();
			}

			RequestTask task = (RequestTask)this.tasks.get(i);
			this.runTask(task);
		}

	}
}
