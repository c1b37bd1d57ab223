/*
 * Swaps one service of a domain for a changed one: execute sends both the old and the new
 * descriptor in a single replace request. getErrorMessage reports how the last run ended, using
 * the inherited error field.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Replaces a service of a domain by its changed descriptor on the server.
 */
public class ServiceUpdater extends ManagementOperation {

    private final String domainName;
    private final ServiceDescriptor oldDescriptor;
    private final ServiceDescriptor newDescriptor;

    public ServiceUpdater(EventContext eventContext, String domainName, ServiceDescriptor oldDescriptor,
                          ServiceDescriptor newDescriptor) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(oldDescriptor);
        Assert.notNull(newDescriptor);
        this.domainName = domainName;
        this.oldDescriptor = oldDescriptor;
        this.newDescriptor = newDescriptor;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(ReplaceServiceMessage.createOutgoing(getSession(), domainName, oldDescriptor, newDescriptor));
    }

    /** The message of the last run's error, null when it succeeded. */
    public String getErrorMessage() {
        // Reading the field once into a local keeps the null test and the getMessage call on the
        // same throwable. String.valueOf turns an error whose message is null into the text
        // "null", so a failed run never yields null here.
        Throwable t = error;
        return t == null ? null : String.valueOf(t.getMessage());
    }

}
