/*
 * Contract for creating a service descriptor. accepts tells whether a handler applies to a source
 * and old descriptor, and execute produces the result for an account.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface AuthTaskHandler {
    boolean accepts(ServiceSource source, ServiceDescriptor descriptor);

    ServiceDescriptor execute(
            ServiceSource source,
            EventContext context,
            String accountId,
            ServiceDescriptor oldDescriptor
    ) throws Exception;
}
