/*
 * Holds an event context's handler bindings and options, and links the context to an enclosing
 * one. Handlers are kept per pair of event class and target, in binding order and without
 * duplicates. getHandlers returns a copy, so callers can iterate over it while others bind or
 * unbind. Both parts of a binding are compared by identity, and a null target is its own key. The
 * options sit in a synchronized map, and the enclosing link is read and written under the
 * instance's monitor.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common implementation of {@link EventContext}.
 */
public class CommonEventContext implements EventContext {

    /** The context that events not handled here go on to; may be null. */
    protected EventContext enclosedContext;

    /** The options: keys to values. */
    protected final Map options = Collections.synchronizedMap(new HashMap());

    /** The bindings: a {@link Binding} (event class and target) to the list of its handlers. */
    protected final Map handlers = new HashMap();

    public CommonEventContext() {
        this(null);
    }

    public CommonEventContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    /** The name of the enclosing context (a domain's services go by its name); a root context's class name. */
    public String getName() {
        // The name is taken from the enclosing context recursively. Example: root context A
        // encloses B, so B.getName() returns A.getName(), which is A's class name.
        EventContext enclosing = getEnclosedContext();
        return enclosing != null ? enclosing.getName() : getClass().getName();
    }

    public synchronized EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public synchronized void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    public void bind(Class type, Object target, EventHandler handler) {
        Assert.notNull(type);
        Assert.notNull(handler);
        // A null target forms its own key, separate from every specific target.
        Binding key = new Binding(type, target);
        synchronized (handlers) {
            List list = (List) handlers.get(key);
            if (list == null) {
                list = new ArrayList();
                handlers.put(key, list);
            }
            // Handlers are compared with equals, so binding the same handler twice keeps one
            // entry.
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    public void bind(Class type, EventHandler handler) {
        bind(type, null, handler);
    }

    public void unbind(Class type, Object target, EventHandler handler) {
        Binding key = new Binding(type, target);
        synchronized (handlers) {
            List list = (List) handlers.get(key);
            if (list != null) {
                list.remove(handler);
                // An empty list is removed, so the map only holds pairs that still have handlers.
                if (list.isEmpty()) {
                    handlers.remove(key);
                }
            }
        }
    }

    public void unbind(Class type, EventHandler handler) {
        unbind(type, null, handler);
    }

    public List getHandlers(Class type, Object target) {
        synchronized (handlers) {
            List list = (List) handlers.get(new Binding(type, target));
            // A copy is returned, or a new empty list when nothing is bound. The caller may change
            // it without touching the bindings.
            return list == null ? new ArrayList() : new ArrayList(list);
        }
    }

    public List getHandlers(Class type) {
        return getHandlers(type, null);
    }

    public Map getOptions() {
        return options;
    }

    public Object getOption(Object key) {
        return options.get(key);
    }

    public void setOption(Object key, Object value) {
        options.put(key, value);
    }

    public void removeOption(Object key) {
        options.remove(key);
    }

    public String toString() {
        return getName();
    }

    /** An event class with the target context its handlers wait for (null: any). */
    private static final class Binding {
        private final Class type;
        private final Object target;

        Binding(Class type, Object target) {
            this.type = type;
            this.target = target;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Binding)) {
                return false;
            }
            Binding other = (Binding) o;
            // Distinct but equal targets make different bindings.
            return type == other.type && target == other.target;
        }

        public int hashCode() {
            // The hash agrees with the identity-based equals, and a null target hashes as 0. A
            // null type throws NullPointerException here, so unbind and getHandlers with a null
            // type throw as well.
            return type.hashCode() * 31 + System.identityHashCode(target);
        }
    }
}
