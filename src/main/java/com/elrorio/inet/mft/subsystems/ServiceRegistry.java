/*
 * Keeps, for each event context, a linked map from service descriptors to the services built from
 * them, and mirrors that map's descriptors to a data file named after the context. load rebuilds a
 * context's services from that file through Subsystem.create. addBinding and removeBinding copy
 * the map, change the copy, write it out and only then store it, so a failed write leaves the
 * stored map unchanged and persist rewrites the file from it. In single-descriptor mode a file
 * holds one descriptor instead of an array. Every public method synchronizes on the registry.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.managedtransfer.ValidationException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceRegistry {

    private final String subsystemName;
    private final ConfigurationFileStore dataFiles;
    /**
     * When true, each context's file holds a single descriptor rather than an array, and load
     * creates only one service.
     */
    private final boolean singleDescriptor;
    /**
     * An inner map is not changed after it is stored: load, addBinding and removeBinding each put
     * a new map for the context.
     */
    private final Map<EventContext, Map<ServiceDescriptor,Startable>> bindings;
    private final Logger logger;

    private static final String[] strings = {
        decode(encode("")),  // 0
        decode(encode("")),  // 1
        decode(encode("")),  // 2
        decode(encode("")),  // 3
        decode(encode("")),  // 4
    };

    /**
     * Assert.notNull checks subsystemName and dataFiles before each is stored.
     */
    public ServiceRegistry(String subsystemName, ConfigurationFileStore dataFiles, boolean singleDescriptor) {
        Assert.notNull(subsystemName);
        this.subsystemName = subsystemName;
        Assert.notNull(dataFiles);
        this.dataFiles = dataFiles;
        this.singleDescriptor = singleDescriptor;
        bindings = CollectionTools.newLinkedMap();
        logger = Logger.getLogger(strings[1]);
    }

    /**
     * The match is by identity (==), not equals, and returns the first descriptor in iteration
     * order bound to that exact object; the result is null when the context is unknown or nothing
     * matches.
     */
    public synchronized ServiceDescriptor findDescriptor(EventContext ctx, Startable target) {
        Map<ServiceDescriptor,Startable> current = bindings.get(ctx);
        if (current != null) {
            for (Map.Entry<ServiceDescriptor,Startable> next : current.entrySet()) {
                if (next.getValue() == target) {
                    return next.getKey();
                }
            }
        }
        return null;
    }

    public synchronized Startable getBinding(EventContext ctx, ServiceDescriptor desc) {
        return bindings.containsKey(ctx) ? bindings.get(ctx).get(desc) : null;
    }

    /**
     * The result is the stored map's key-set view, which does not follow later addBinding or
     * removeBinding calls because those replace the map; an unknown context gets a fresh empty
     * set.
     */
    public synchronized Set<ServiceDescriptor> getDescriptors(EventContext ctx) {
        return bindings.containsKey(ctx) ? bindings.get(ctx).keySet() : new HashSet<ServiceDescriptor>();
    }

    public synchronized Collection<Startable> getBindings(EventContext ctx) {
        // Like getDescriptors, this returns a view of the current map, or a new empty list for an
        // unknown context.
        return bindings.containsKey(ctx) ? bindings.get(ctx).values() : new LinkedList<Startable>();
    }

    public synchronized void load(EventContext ctx, Subsystem subsystem, Configuration cfg) throws Exception {
        DataFile persistedBindings = dataFiles.openDataFile(ctx.getName());
        // An unavailable file is logged at INFO, and the method returns without touching any
        // bindings already held for the context.
        if (!persistedBindings.isAvailable()) {
            logger.log(Level.INFO, subsystemName + strings[4]);
            return;
        }
        Map<ServiceDescriptor,Startable> current = CollectionTools.newLinkedMap();
        // The file shape must match what save wrote: one ServiceDescriptor in single mode,
        // otherwise a ServiceDescriptor array.
        if (singleDescriptor) {
            ServiceDescriptor next = (ServiceDescriptor) persistedBindings.read();
            current.put(next, subsystem.create(ctx, next, cfg));
        }
        else {
            for (ServiceDescriptor next : (ServiceDescriptor[]) persistedBindings.read()) {
                current.put(next, subsystem.create(ctx, next, cfg));
            }
        }
        // The map is stored only after every service is created, so an exception from create
        // leaves the previous map for the context in place.
        bindings.put(ctx, current);
    }

    public synchronized void addBinding(ServiceDescriptor desc, Startable binding, EventContext ctx)
    throws Exception {
        Map<ServiceDescriptor,Startable> updated;
        try {
            // The work happens on a copy, so the stored map changes only after save succeeds.
            updated = CollectionTools.copyLinked(getBindingsFor(ctx));
            updated.put(desc, binding);
            save(ctx, updated);
            bindings.put(ctx, updated);
        }
        catch (DataFileFactory.CreationException dfce) {
            // A CreationException is rethrown as is, without rewriting the file.
            throw dfce;
        }
        catch (Exception e) {
            // For any other failure, persist rewrites the file from the unchanged stored map
            // before the exception is rethrown.
            persist(ctx);
            throw e;
        }
    }

    public synchronized void removeBinding(EventContext ctx, ServiceDescriptor desc)
    throws Exception {
        Map<ServiceDescriptor,Startable> current;
        try {
            // An unknown context is a no-op, and nothing is written.
            if ((current = getBindingsFor(ctx)) == null) {
                return;
            }
            Map<ServiceDescriptor,Startable> updated = CollectionTools.copyLinked(current);
            updated.remove(desc);
            save(ctx, updated);
            bindings.put(ctx, updated);
        }
        catch (DataFileFactory.CreationException dfce) {
            throw dfce;
        }
        catch (Exception e) {
            persist(ctx);
            throw e;
        }
    }

    public synchronized void removeContext(EventContext ctx) {
        // Removing the context first makes persist see null, and save with null deletes the
        // context's data file.
        bindings.remove(ctx);
        persist(ctx);
    }

    public synchronized void startAll(EventContext ctx)
    throws ValidationException {
        Map<ServiceDescriptor, Startable> current = getBindingsFor(ctx);
        if (current == null) {
            return;
        }
        // Services start in map order; if one throws ValidationException, it propagates and the
        // remaining services are not started.
        for (Startable next : current.values()) {
            next.start(ctx);
        }
    }

    public synchronized void startBinding(EventContext ctx, ServiceDescriptor desc)
    throws ValidationException {
        Map<ServiceDescriptor, Startable> current = getBindingsFor(ctx);
        // Unlike stopBinding, a missing context or descriptor here is reported as a
        // ValidationException.
        if (current == null || !current.containsKey(desc)) {
            throw new ValidationException(strings[0]);
        }
        current.get(desc).start(ctx);
    }

    public synchronized void stopAll(EventContext ctx) {
        Map<ServiceDescriptor, Startable> current = getBindingsFor(ctx);
        if (current == null) {
            return;
        }
        for (Startable next : current.values()) {
            next.stop();
        }
    }

    public synchronized void stopBinding(EventContext ctx, ServiceDescriptor desc) {
        Map<ServiceDescriptor, Startable> current = getBindingsFor(ctx);
        // A missing context or descriptor is ignored silently.
        if (current == null || !current.containsKey(desc)) {
            return;
        }
        current.get(desc).stop();
    }

    private void save(EventContext ctx, Map<ServiceDescriptor,Startable> bindings)
    throws Exception {
        // A null or empty map deletes the file instead of writing an empty one.
        if ((bindings == null) || bindings.isEmpty()) {
            dataFiles.deleteDataFile(ctx.getName());
            return;
        }
        DataFile persisted = dataFiles.openDataFile(ctx.getName());
        if (singleDescriptor) {
            // Only the descriptor that Algorithms.lastElement returns is written, so in single
            // mode the other keys are not saved.
            persisted.write(Algorithms.lastElement(bindings.keySet()));
        }
        else {
            Collection<ServiceDescriptor> descriptors = bindings.keySet();
            persisted.write(descriptors.toArray(new ServiceDescriptor[descriptors.size()]));
        }
    }

    /**
     * Errors are logged at WARNING and swallowed, so the exception the caller rethrows is the
     * original one.
     */
    private void persist(EventContext ctx) {
        try {
            save(ctx, getBindingsFor(ctx));
        }
        catch (Exception e) {
            logger.log(Level.WARNING, strings[2] + subsystemName + strings[3], e);
        }
    }

    private Map<ServiceDescriptor,Startable> getBindingsFor(EventContext ctx) {
        return this.bindings.get(ctx);
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] encode(final String string) {
        final char[] ref = string.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= 0x1b;
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(final char[] data) {
        final int length = data.length;
        // copy aliases data, so the XOR overwrites the passed array in place; each caller passes a
        // fresh array.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) { 
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 27;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(copy).intern();
    }

}
