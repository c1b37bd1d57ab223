package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Timer;

/**
 * A domain: the event context that its accounts, services and virtual folders live in. Events
 * that no handler of the domain takes go on to the enclosing (server's) context. A started domain
 * fires a {@link CurrentTimeEvent} each second.
 */
public class Domain extends CommonEventContext {

    private final String name;
    private String description;
    private boolean started;
    /**
     * Null while the domain is stopped. A cancelled Timer can't be scheduled again, so each start
     * makes a new one.
     */
    private Timer timer;

    public Domain(String name, String description) {
        this(null, name, description);
    }

    public Domain(EventContext enclosedContext, String name, String description) {
        super(enclosedContext);
        Assert.notNull(name);
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setDescription(String description) {
        this.description = description;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public void start() {
        synchronized (this) {
            // Starting twice does nothing and fires no second DomainStartedEvent.
            if (started) {
                return;
            }
            started = true;
            // A daemon thread, so a started domain doesn't keep the JVM running.
            timer = new Timer(true);
            // The first tick comes one second after start, then one each second at a fixed delay.
            timer.schedule(new CurrentTimeTask(this), 1000L, 1000L);
        }
        // Fired outside the lock, so handlers can call back into the domain without its monitor
        // being held.
        new DomainStartedEvent(this).fire();
    }

    public void stop() {
        synchronized (this) {
            // Stopping a stopped domain does nothing and fires no DomainStoppedEvent.
            if (!started) {
                return;
            }
            started = false;
            timer.cancel();
            timer = null;
        }
        new DomainStoppedEvent(this).fire();
    }

    /** Stops the domain and tells its services that it is gone. */
    public void destroy() {
        // DomainDestroyedEvent is always fired, even when the domain was already stopped.
        stop();
        new DomainDestroyedEvent(this).fire();
    }

    public String toString() {
        return name;
    }
}
