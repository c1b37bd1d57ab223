/*
 * Asks the bound ServiceSetHandler instances to build a service for a domain from a descriptor and
 * configurations. Each handler's onSet either ignores the descriptor or answers with setService or
 * setFailure, and both mark the event handled. execute runs the handlers, then throws when none
 * answered, rethrows a recorded failure, or returns the event so the caller can take the built
 * service from getService.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.functor.adapters.Instance;

public class ServiceRequestEvent3 extends Event {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Configuration[] configurations;
    /**
     * Recorded from the constructor and only returned by isForced; this class itself does not act
     * on it.
     */
    private final boolean forced;
    /**
     * Stays null until a handler calls setService, and also stays null when only a failure is
     * recorded.
     */
    private Startable service;
    private ManagementException failure;
    public static boolean verbose;
    private static final String errorPrefix = decodeString(toXorChars(""));

    public ServiceRequestEvent3(EventContext context, Domain domain, ServiceDescriptor descriptor, Configuration[] configurations, boolean forced) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configurations);
        this.configurations = configurations;
        this.forced = forced;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The search over the configurations is done by Algorithms.find with an Instance functor built
     * from klass, and the functor decides what counts as a match.
     */
    public Configuration getConfiguration(final Class klass) {
        return Algorithms.find(configurations, new Instance(klass));
    }

    public boolean isForced() {
        return forced;
    }

    public Startable getService() {
        return service;
    }

    /**
     * Marks the event handled, and a null service fails the assertion.
     */
    public void setService(Startable service) {
        Assert.notNull(service);
        this.service = service;
        setHandled();
    }

    public void setFailure(ManagementException error) {
        Assert.notNull(error);
        failure = error;
        setHandled();
    }

    /**
     * An unhandled event raises a ManagementException whose message is errorPrefix followed by the
     * descriptor's string form. A recorded failure is thrown as it is, and only a successful build
     * returns this.
     */
    public ServiceRequestEvent3 execute() throws ManagementException {
        iterateHandlers();
        if (!handled) {
            throw new ManagementException(errorPrefix + descriptor);
        }
        if (failure != null) {
            throw failure;
        }
        return this;
    }

    /**
     * Each bound handler must implement ServiceSetHandler, otherwise the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceSetHandler) handler).onSet(this);
    }

    /**
     * A single-character input has its only character XORed with a fixed value, and any other
     * length is returned unchanged as a char array.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // Reverses the XOR encoding of string literals with a repeating five-character key.
    private static String decodeString(char[] p) {
        // Each character is XORed with the key character picked by its index modulo 5, in place.
        // The result is interned.
        for (int i = 0, n = p.length; i < n; i++) {
            char c = p[i];
            switch (i % 5) {
            case 0:
                c ^= 'l';
                break;
            case 1:
                c ^= '\001';
                break;
            case 2:
                c ^= 'h';
                break;
            case 3:
                c ^= 'Y';
                break;
            default:
                c ^= '\f';
            }
            p[i] = c;
        }
        return new String(p).intern();
    }
}
