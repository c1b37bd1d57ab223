/*
 * Event asking handlers to save a service descriptor for a domain. A handler reports success with
 * setHandled, or failure with setError, which also marks the event handled. fireAndCheck then runs
 * the handlers and turns the outcome into either an exception or a return of the event itself.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SaveServiceDescriptorEvent extends Event {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    /**
     * Set only by setError, and stays null when saving succeeds.
     */
    private ServiceError error;
    private static final String notHandledMessage =
            decodeString(decodeChars(""));

    public SaveServiceDescriptorEvent(EventContext eventContext, Domain domain, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Marking the event handled here keeps fireAndCheck from reporting "not handled" when a
     * handler did respond, only with an error.
     */
    public void setError(ServiceError error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * The "not handled" check comes before the error check, so with no responding handler a
     * ServiceError with notHandledMessage is thrown. Otherwise a stored error is rethrown, and on
     * success this event is returned for chaining.
     */
    public SaveServiceDescriptorEvent fireAndCheck() throws ServiceError {
        iterateHandlers();
        if (!handled)
            throw new ServiceError(notHandledMessage);
        if (error != null)
            throw error;
        return this;
    }

    /**
     * Every handler bound for this event must be a SaveServiceDescriptorHandler, or the cast
     * fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SaveServiceDescriptorHandler) handler).onServiceState(this);
    }

    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 98;
        return chars;
    }

    private static String decodeString(char[] in) {
        int len = in.length;
        char[] out = in;
        for (int i = 0; i < len; i++) {
            out[i] ^= new int[]{99, 122, 47, 45, 98}[i % 5];
        }
        return new String(out).intern();
    }
}
