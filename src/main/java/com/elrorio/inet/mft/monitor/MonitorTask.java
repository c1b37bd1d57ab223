/*
 * Scans one monitor's folder on a scheduler and turns each difference between two scans into
 * domain events. start builds a DirectorySnapshot and schedules run with a fixed delay of the
 * monitor's timeout, and stop cancels that schedule. Each run refreshes the snapshot, then fires
 * added, changed and deleted events in that order, each only if the monitor asks for it, and then
 * a quota event when the quota is newly passed. start, stop and run share the snapshot, the future
 * and the quota flag under this object's lock.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one directory monitor: scans its folder every timeout and fires an event in the domain for
 * each file added, changed or deleted since the scan before, as the monitor asks, and when the
 * folder's quota is passed.
 */
final class MonitorTask implements Runnable {

    private final EventContext context;
    private final DirectoryMonitor monitor;
    private final Logger logger = Logger.getLogger(MonitorTask.class.getName());
    private DirectorySnapshot snapshot;
    /**
     * Null means the task is not scheduled; start and run both test it.
     */
    private ScheduledFuture future;
    /**
     * The quota state after the previous scan, so the quota event fires only on a change from
     * false to true.
     */
    private boolean quotaExceeded;

    MonitorTask(EventContext context, DirectoryMonitor monitor) {
        Assert.notNull(context);
        Assert.notNull(monitor);
        this.context = context;
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * A second start while the task is scheduled returns at once and keeps the existing snapshot.
     */
    public synchronized void start(ScheduledExecutorService scheduler) {
        if (future != null) {
            return;
        }
        // A monitor with no quota gives the snapshot a null quota.
        DirectoryQuota quota = monitor.getQuota() != null ? new DirectoryQuota(monitor.getQuota()) : null;
        snapshot = new DirectorySnapshot(new File(monitor.getPathname()), quota,
                monitor.getMonitorRecursively(), monitor.getLatencyPeriod());
        // Taken from the first scan, so a folder that is already over quota at start fires no
        // event until it drops below and passes again.
        quotaExceeded = snapshot.isQuotaExceeded();
        // The first scan comes one timeout after start, and each later scan one timeout after the
        // previous scan ends.
        future = scheduler.scheduleWithFixedDelay(this, monitor.getTimeout(), monitor.getTimeout(), TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (future != null) {
            // Passing false does not interrupt a scan in progress; stop is synchronized like run,
            // so it waits until that scan returns.
            future.cancel(false);
            future = null;
        }
    }

    /**
     * A run that the scheduler has already queued can still arrive after stop, and it returns
     * here.
     */
    public synchronized void run() {
        if (future == null) {
            return;
        }
        try {
            snapshot.refresh();
            // Read once, so that the changed set below can subtract these paths.
            String[] removed = snapshot.getRemovedPaths();
            if (monitor.getMonitorAdding()) {
                String[] added = snapshot.getAddedPaths();
                for (int i = 0; i < added.length; i++) {
                    new DirectoryMonitorFileAddedEvent(context, monitor, new File(added[i])).fire();
                }
            }
            if (monitor.getMonitorChanging()) {
                // Changed-or-removed minus removed leaves only the changed paths, in order and
                // without duplicates: from [a, b] with b removed, only a gets a changed event.
                Set changed = new LinkedHashSet(Arrays.asList(snapshot.getChangedOrRemovedPaths()));
                changed.removeAll(Arrays.asList(removed));
                for (Object path : changed) {
                    new DirectoryMonitorFileChangedEvent(context, monitor, new File((String) path)).fire();
                }
            }
            if (monitor.getMonitorDeleting()) {
                for (int i = 0; i < removed.length; i++) {
                    new DirectoryMonitorFileDeletedEvent(context, monitor, new File(removed[i])).fire();
                }
            }
            boolean exceeded = snapshot.isQuotaExceeded();
            // Staying over quota fires nothing again; dropping below resets the flag, so the next
            // time the quota is passed the event fires.
            if (exceeded && !quotaExceeded) {
                new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
            }
            quotaExceeded = exceeded;
        } catch (RuntimeException e) {
            // a failed scan must not end the schedule
            logger.log(Level.WARNING, monitor.getName(), e);
        }
    }
}
