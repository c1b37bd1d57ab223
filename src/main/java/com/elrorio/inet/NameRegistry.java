package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The algorithms of one kind that a session handler offers: each name has its handler, and the
 * names are kept in the order of preference in which they are offered.
 */
public class NameRegistry {

    /**
     * Name to handler; may hold names that the list no longer offers.
     */
    private final Map handlers = new HashMap();
    /**
     * Offered names, first preferred first; every entry has a handler in the map.
     */
    private final List names = new ArrayList();

    /**
     * Returns the names offered, in order of preference.
     * @return the names
     */
    public synchronized String[] getNames() {
        // Returns a copy; changing it leaves the registry as it is.
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Sets the names offered and their order; each must have a handler.
     * @param names the names
     */
    public synchronized void setNames(String[] names) {
        Assert.notNull(names);
        // Checks every name before clearing, so a rejected array leaves the old order in place. A
        // null name is rejected too, because register never stores one.
        for (int i = 0; i < names.length; i++) {
            if (!handlers.containsKey(names[i])) {
                throw new IllegalArgumentException(names[i]);
            }
        }
        this.names.clear();
        // Duplicates are kept as given. Names left out stay registered but are no longer offered.
        this.names.addAll(Arrays.asList(names));
    }

    /**
     * Registers the handler of a name and offers the name last.
     * @param name the name
     * @param handler its handler
     */
    public synchronized void register(String name, Object handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        // Registering a name again replaces its handler and keeps its place in the order.
        handlers.put(name, handler);
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    /**
     * Removes a name and its handler.
     * @param name the name
     */
    public synchronized void unregister(String name) {
        handlers.remove(name);
        // Removes only the first occurrence if setNames stored a duplicate.
        names.remove(name);
    }

    /**
     * Returns the handler of a name, or <code>null</code>.
     * @param name the name
     * @return the handler
     */
    public synchronized Object get(String name) {
        return handlers.get(name);
    }

    /**
     * Returns the handler of a name that was agreed on; the name must be registered.
     * @param name the name
     * @return the handler
     */
    public synchronized Object lookup(String name) {
        Object handler = handlers.get(name);
        if (handler == null) {
            // An agreed name must have a handler, so a missing one is an error and not a null.
            throw new IllegalArgumentException(name);
        }
        return handler;
    }
}
