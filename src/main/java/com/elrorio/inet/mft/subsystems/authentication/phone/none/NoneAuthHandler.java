/*
 * Handles the no-authentication case. It accepts only a null old descriptor. execute runs an
 * AuthTask titled from the source and returns null on success. On an ExecutionException it fires
 * an ErrorEvent first and then rethrows the exception.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.longtask.ExecutionException;

public class NoneAuthHandler implements AuthTaskHandler {
    public static boolean toggled = false;

    public boolean accepts(ServiceSource source, ServiceDescriptor descriptor) {
        return descriptor == null;
    }

    public ServiceDescriptor execute(ServiceSource source, EventContext context, String accountId, ServiceDescriptor descriptor) throws Exception {
        try {
            new AuthTask().start(source.getTitle(), context, accountId, descriptor);
            return null;
        } catch (ExecutionException e) {
            // The event is fired before the rethrow, so the error is reported even if the caller
            // swallows the exception.
            new ErrorEvent(context, e, true).fire();
            throw e;
        }
    }
}
