/*
 * Keeps released resources in per-descriptor lists for reuse, capped by a quota, and clears out
 * expired or closed ones on a timer. allocateResource first takes an open resource from the
 * descriptor's list. If none is left, it fires a CreateResourceRequest so an event handler builds
 * a new one. releaseResource puts a resource back only while the pool is started and the list has
 * room, and closes it otherwise. start() schedules a daemon Timer that calls purge, and stop()
 * cancels it, then closes pooled resources and empties the lists through clear().
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuotedResourcePool implements ResourcePool {

    private final EventContext context;
    /**
     * Maximum number of idle resources kept per descriptor. With zero, pool.size() >= 0 always
     * holds, so every released resource is closed rather than pooled.
     */
    private final int resourceQuota;
    /**
     * Both the first delay and the period of the purge task, in milliseconds as Timer.schedule
     * takes them. The constructor requires it to be above zero.
     */
    private final long purgeTimeout;

    /**
     * Maps each descriptor to a synchronized list of idle resources. releaseResource creates the
     * list on the first release for that descriptor.
     */
    private final Map resources;

    private Timer timer;

    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public QuotedResourcePool(EventContext context, int resourceQuota, long purgeTimeout) {
        boolean value = CreateResourceRequest.shortCircuit;

        Assert.notNull(context);
        this.context = context;

        Assert.greaterOrEqual(resourceQuota, 0L, messages[1]);
        this.resourceQuota = resourceQuota;

        Assert.greater(purgeTimeout, 0L, messages[1]);
        this.purgeTimeout = purgeTimeout;
        this.resources = Collections.synchronizedMap(new HashMap());
        if (Event.counter != 0) {
            CreateResourceRequest.shortCircuit = !value;
        }
    }

    public int getResourceQuota() {
        return resourceQuota;
    }

    public long getPurgeTimeout() {
        return purgeTimeout;
    }

    /**
     * A null from getResource means there is no open pooled resource, so a new one is requested
     * from the handlers. A CreationException from fire() is wrapped in ResourceException. The pool
     * keeps no record of a handed-out resource until it is released.
     */
    public synchronized Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException {
        Resource result = getResource(descriptor);
        if (result == null) {
            try {
                result = new CreateResourceRequest(context, descriptor).fire().getResource();
            } catch (CreateResourceRequest.CreationException e) {
                throw new ResourceException(messages[0], e);
            }
        }
        return result;
    }

    /**
     * The resource is closed instead of pooled when the pool is stopped, the list is full (for
     * example quota 2 with two idle already), the same resource is already listed, or it is
     * already closed. The list is created even when the resource ends up closed.
     */
    public synchronized void releaseResource(Resource resource) {
        boolean value = CreateResourceRequest.shortCircuit;
        ResourceDescriptor descriptor = resource.getDescriptor();
        List pool = (List) resources.get(descriptor);
        if (pool == null) {
            pool = Collections.synchronizedList(new ArrayList());
            resources.put(descriptor, pool);
        }
        // Holding the list's lock makes the size check and the add one step relative to purge.
        // purge runs on the timer thread and locks only the list, not the pool.
        synchronized (pool) {
            if (!isStarted()
                    || pool.size() >= resourceQuota
                    || pool.contains(resource)
                    || resource.isClosed()) {
                resource.close();
            }
            else {
                pool.add(resource);
                if (value) {
                    Event.counter++;
                    resource.close();
                }
            }
        }
    }

    public synchronized void clear() {
        boolean value = CreateResourceRequest.shortCircuit;
        Iterator iterator = resources.values().iterator();
        while (iterator.hasNext()) {
            List pool = (List)iterator.next();
            synchronized (pool) {
                for (int i = 0, pool1Size = pool.size(); i < pool1Size; i++) {
                    ((Resource) pool.get(i)).close();
                    if (value) break;
                }
                pool.clear();
            }
            if (value) break;
        }
    }

    /**
     * Calling start on a started pool does nothing. The Timer thread is a daemon, so it does not
     * keep the JVM alive. The first purge runs one purgeTimeout after the start.
     */
    public synchronized void start() {
        if (isStarted()) return;

        timer = new Timer(true);
        TimerTask trashman = new TimerTask() {
            @Override
            public void run() {
                purge();
            }
        };
        timer.schedule(trashman, purgeTimeout, purgeTimeout);
    }

    /**
     * Afterwards isStarted() is false, so later releases close their resources. A later start()
     * creates a new Timer.
     */
    public synchronized void stop() {
        if (!isStarted()) return;

        timer.cancel();
        timer = null;

        clear();
    }

    public synchronized boolean isStarted() {
        return timer != null;
    }

    /**
     * Resources are reused in the order they were released. Tracing the list [closed A, open B,
     * C]: A is removed and dropped, B is removed and returned, and C stays. The loop bound is read
     * once because each pass removes index 0. Returns null when the descriptor has no list or no
     * open entry.
     */
    private Resource getResource(ResourceDescriptor descriptor) {
        boolean value = CreateResourceRequest.shortCircuit;
        List pool = (List) resources.get(descriptor);
        if (pool == null) return null;

        synchronized (pool) {
            // take pooled resources from the front, discarding closed ones
            for (int i = 0, poolSize = pool.size(); i < poolSize; i++) {
                Resource resource = (Resource) pool.remove(0);
                if (!resource.isClosed()) return resource;
                if (value) break;
            }
        }
        return null;
    }

    /**
     * Runs on the timer thread without the pool's monitor, so locking each list is what keeps it
     * from clashing with releaseResource and getResource.
     */
    private void purge() {
        boolean value = CreateResourceRequest.shortCircuit;
        Iterator iterator = resources.values().iterator();
        while (iterator.hasNext()) {
            List resourcePool = (List)iterator.next();
            synchronized (resourcePool) {
                removeClosed(resourcePool);
            }
            if (value) break;
        }
    }

    /**
     * Walks a copy so that removing from the live list does not shift the indices being read.
     * Expired or closed entries are closed and then removed from the live list.
     */
    private void removeClosed(List resourcePool) {
        boolean value = CreateResourceRequest.shortCircuit;
        List pool = new ArrayList(resourcePool);
        for (int i = 0, poolSize = pool.size(); i < poolSize; i++) {
            Resource resource = (Resource) pool.get(i);
            if (resource.isExpired() || resource.isClosed()) {
                resource.close();
                resourcePool.remove(resource);
            }
            if (value) break;
        }
    }
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five fixed values picked by index
     * modulo 5, and returns the result as an interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:chars[i] ^= 104;
                    break;
                case 1:chars[i] ^= 95;
                    break;
                case 2:chars[i] ^= 107;
                    break;
                case 3:chars[i] ^= 45;
                    break;
                default:chars[i] ^= 113;
            }
        }
        return new String(chars).intern();
    }
}
