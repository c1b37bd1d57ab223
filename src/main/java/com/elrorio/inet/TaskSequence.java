/*
 * Base for a task that runs a list of RequestTasks in sequence, with an optional pause between
 * them. Before each task runs it is given this sequence's connection, name and channel. Its
 * messages and error are then copied back into this sequence.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskSequence extends RequestTask {
	
	private static final long DEFAULT_DELAY = 0L;
	protected final List tasks;
	protected long delay;
	private static final String DELAY_MESSAGE = decodeToString( toXorChars("") );
	
	public TaskSequence() {
		tasks = new ArrayList();
		delay = 0L;
	}

	/**
	 * Copies the list itself but not the tasks in it, so both sequences share the same RequestTask
	 * objects.
	 */
	protected TaskSequence(TaskSequence task) {
		super(task);
		tasks = new ArrayList(task.tasks);
		delay = task.delay;
	}
	
	public void addTask(RequestTask newTask) {
		Assert.notNull(newTask);
		tasks.add(newTask);
	}
	
	/**
	 * ArrayList.set throws IndexOutOfBoundsException when idx is not an existing position.
	 */
	public void setTask(RequestTask task, int idx) {
		Assert.notNull(task);
		tasks.set(idx, task);
	}
	
	public void removeTask(RequestTask task) {
		tasks.remove(task);
	}
	
	public void removeTaskAt(int i) {
		tasks.remove(i);
	}

	public void clearTasks() {
		tasks.clear();
	}
	
	public long getDelay() {
		return delay;
	}
	
	public void setDelay(long delay) {
		// A negative delay fails the assertion; zero means pause returns immediately.
		Assert.greaterOrEqual(delay, 0L, DELAY_MESSAGE);
		this.delay = delay;
	}
	
	protected void runTask(RequestTask task) {
		applyDefaults(task);
		task.run();
		// Messages are only replaced when the task produced non-empty ones, so earlier messages
		// survive a quiet task. The error is always replaced by the task's own, whatever it is.
		if(task.getMessages() != null && task.getMessages().length() > 0)
			messages = task.getMessages();
		error = task.getError();
	}

	protected void applyDefaults(RequestTask task) {
		task.setConnection( connection );
		task.setName( name );
		task.setChannel( channel );
	}

	/**
	 * Sleeps delay milliseconds; an interruption ends the pause early and is swallowed.
	 */
	protected void pause() {
		if (delay == 0L)
			return;
		try {
			Thread.sleep(delay);
		}
		catch (InterruptedException ie) {}
	}
	
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 'I';

        return xorChars;
    }

    /**
     * XORs each char in place with one of five constants cycling by index mod 5, then interns.
     */
    private static String decodeToString( char[] xorChars ) {
    	int i = 0;
    	for(int n = xorChars.length; n > i; i++) {
    		char c = xorChars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = '\020';
            	break;
            case 1:
            	j = 'n';
            	break;
            case 2:
            	j = 't';
            	break;
            case 3:
            	j = '\001';
            	break;
            default:
            	j = 'I';
            	break;
            }
    		xorChars[i] = (char)( c ^ j );
    	}
    	return new String( xorChars ).intern();
    }

}
