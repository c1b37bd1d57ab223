/*
 * Keeps one MonitorTask per DirectoryMonitor name and drives those tasks from domain events on a
 * single-thread scheduler. The constructor loads monitors from a MonitorsProvider, then binds to
 * update, delete, list, domain-started and domain-stopped events. Tasks run only while the domain
 * is started: they start either at registration or when DomainStartedEvent arrives, and every task
 * stops on DomainStoppedEvent or destroy. An update replaces a task by name, stopping the old one
 * first, and fires DirectoryMonitorUpdatedEvent. A delete fires DirectoryMonitorDeletedEvent only
 * when a task existed.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

public class DirectoryMonitorService extends AbstractDomainService implements UpdateMonitorHandler, DeleteMonitorHandler, ListMonitorsHandler, DomainStartedListener, DomainStoppedListener {

    /**
     * Raw map from monitor name to its MonitorTask; a later put with the same name replaces the
     * earlier entry.
     */
    private final Map monitorsByName;
    /**
     * A single thread runs every monitor task; destroy shuts it down with shutdownNow.
     */
    private final ScheduledExecutorService scheduler;

    public DirectoryMonitorService(Domain domain, MonitorsProvider monitorsProvider) {
        super(domain);
        monitorsByName = new HashMap();
        scheduler = Executors.newScheduledThreadPool(1);
        // Tasks are registered before bindEvents, so any event delivered after binding finds the
        // provider's monitors already in the map; when the array repeats a name, only the last
        // monitor with it stays in the map.
        DirectoryMonitor[] monitors = monitorsProvider.getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            registerMonitor(monitors[i]);
        }
        logger.log(Level.INFO, strings[0] + context);
        bindEvents();
    }

    /**
     * Pushes a fresh array of the configured monitors to the receiver; currentMonitors builds it
     * under the lock.
     */
    public void publishMonitors(MonitorsReceiver monitorsReceiver) {
        monitorsReceiver.setMonitors(currentMonitors());
    }

    /**
     * Example: an update for a name with a running task stops that task, then registers a new task
     * for the new settings, which starts at once if the domain is running, and then fires
     * DirectoryMonitorUpdatedEvent. An unknown name simply adds a monitor.
     */
    public synchronized void handleUpdate(UpdateMonitorEvent event) {
        DirectoryMonitor monitor = event.getDirectoryMonitor();
        MonitorTask currentMonitor = (MonitorTask) monitorsByName.remove(monitor.getName());
        if (currentMonitor != null) {
            currentMonitor.stop();
        }
        registerMonitor(monitor);
        new DirectoryMonitorUpdatedEvent(context, monitor).fire();
        event.setHandled();
    }

    /**
     * The event is marked handled even when no monitor has that name; in that case no
     * DirectoryMonitorDeletedEvent fires.
     */
    public synchronized void handleDelete(DeleteMonitorEvent event) {
        MonitorTask currentMonitor = (MonitorTask) monitorsByName.remove(event.getMonitorName());
        if (currentMonitor != null) {
            currentMonitor.stop();
            // Fires with the removed task's own configuration, since the delete event supplies
            // only a name.
            new DirectoryMonitorDeletedEvent(context, currentMonitor.getMonitor()).fire();
        }
        event.setHandled();
    }

    /**
     * Not synchronized itself; currentMonitors takes the lock while copying.
     */
    public void handleListRequest(ListMonitorsEvent event) {
        event.setMonitors(currentMonitors());
    }

    /**
     * Starts every registered task on the shared scheduler.
     */
    public synchronized void handle(DomainStartedEvent event) {
        Iterator monitors = monitorsByName.values().iterator();
        while (monitors.hasNext()) {
            MonitorTask monitor = (MonitorTask) monitors.next();
            monitor.start(scheduler);
        }
    }

    public synchronized void handle(DomainStoppedEvent domainStoppedEvent) {
        stopAllMonitors();
    }

    /**
     * Tasks are stopped before the scheduler is shut down, and super.destroy runs last.
     */
    @Override
    public void destroy() {
        stopAllMonitors();
        scheduler.shutdownNow();
        super.destroy();
    }

    @Override
    public String toString() {
        return strings[1];
    }

    /**
     * Binds this service as handler for the five event types it implements, after the superclass's
     * own bindings.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(UpdateMonitorEvent.class, this);
        context.bind(DeleteMonitorEvent.class, this);
        context.bind(ListMonitorsEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
    }

    /**
     * Unbinds the same five types, then lets the superclass undo its bindings, the reverse of
     * bindEvents' order.
     */
    @Override
    protected synchronized void unbindEvents() {
        context.unbind(UpdateMonitorEvent.class, this);
        context.unbind(DeleteMonitorEvent.class, this);
        context.unbind(ListMonitorsEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Stops tasks but keeps them in the map, so a later DomainStartedEvent calls start on the same
     * tasks again.
     */
    private void stopAllMonitors() {
        Iterator monitors = monitorsByName.values().iterator();
        while (monitors.hasNext()) {
            MonitorTask monitor = (MonitorTask) monitors.next();
            monitor.stop();
        }
    }

    /**
     * Copies each task's DirectoryMonitor into a new array sized to the map; the order follows
     * HashMap iteration and is unspecified.
     */
    private synchronized DirectoryMonitor[] currentMonitors() {
        Collection monitorTasks = monitorsByName.values();
        DirectoryMonitor[] monitors = new DirectoryMonitor[monitorTasks.size()];
        int i = 0;
        for (Iterator tasks = monitorTasks.iterator(); tasks.hasNext();) {
            MonitorTask monitor = (MonitorTask) tasks.next();
            monitors[i++] = monitor.getMonitor();
        }
        return monitors;
    }

    /**
     * Replaces any map entry with this name. The task starts immediately only when the context is
     * a Domain whose isStarted is true; otherwise it waits for DomainStartedEvent.
     */
    private void registerMonitor(DirectoryMonitor monitor) {
        MonitorTask task = new MonitorTask(context, monitor);
        monitorsByName.put(monitor.getName(), task);
        if (context instanceof Domain && ((Domain) context).isStarted()) {
            task.start(scheduler);
        }
    }

    /**
     * A single-character input is first XORed with 0x16, then decodeString applies its per-index
     * key.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five key values chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] = (char) (chars[i] ^ ( i % 5 == 0 ? 0x5f : (i % 5 == 1 ? 0x57 : (i % 5 == 2 ? 0x13 : (i % 5 == 3 ? 0x05 : 0x16))) ));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };
}
