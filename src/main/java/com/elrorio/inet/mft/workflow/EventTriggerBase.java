/*
 * Holds the triggers of one domain and runs them when an event arrives. Subclasses bind to a
 * domain event in their constructor and call fireEvent from their handler. fireEvent takes a
 * snapshot of the trigger list and processes it on a new thread. Every access to the list is
 * synchronized on the instance.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class EventTriggerBase implements Destroyable {

    protected final Domain domain;
    protected final List triggers;

    public static int count;

    protected EventTriggerBase(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
        triggers = new ArrayList();
    }


    public Domain getDomain() {
        return domain;
    }

    /**
     * The returned array is a new snapshot, so callers may keep it while triggers change.
     */
    public synchronized Trigger[] getTriggers() {
        return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
    }

    /**
     * Each trigger is tied to this base's domain before it is stored; adding the same trigger
     * twice stores it twice.
     */
    public synchronized void addTrigger(Trigger trigger) {
        trigger.setDomain(domain);

        triggers.add(trigger);
    }

    public synchronized void removeTrigger(Trigger trigger) {
        triggers.remove(trigger);
    }

    /**
     * The copy lets triggers be added or removed while a task runs. Each event starts its own
     * thread, so several events may be processed at once and finish in any order.
     */
    protected synchronized void fireEvent(Event event) {
        Trigger[] copy = (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
        Runnable task = new TriggerProcessingTask(copy, event);
        new Thread(task).start();
    }
}
