/*
 * Builds and saves services for one domain from a list of descriptors, and records which ones were
 * saved. The services that succeed stay in a list the caller can read, so a caller can undo a
 * partial install.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

public class ServiceInstaller {

    private final EventContext context;
    private final Domain domain;
    private final List installedServices;

    public ServiceInstaller(EventContext context, Domain domain) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
        this.installedServices = new ArrayList();
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Returns the live list, not a copy; it is cleared at the start of each installServices call.
     */
    public List getInstalledServices() {
        return installedServices;
    }

    /**
     * For each non-null descriptor, a set request creates the service and a save event stores the
     * descriptor. When DomainDescriptorStore.singleMode is true, the loop stops after the first
     * entry, whether that entry was null or not. If a save fails, that one service is stopped and
     * the error is rethrown; the services saved earlier stay in the list for rollback. A failure
     * while creating a service propagates before anything is added.
     */
    public void installServices(ServiceDescriptor[] descriptors, Configuration[] configuration) throws ManagementException, ServiceError {
        boolean b = DomainDescriptorStore.singleMode;
        installedServices.clear();
        int i = 0;
        while (i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];
            if (descriptor == null) {
                // A null slot is skipped without creating anything; the index must still advance
                // here, or the loop would never end.
                i ++;
                if (b) {
                    break;
                }
                continue;
            }
            Startable service = new ServiceRequestEvent3(context, domain, descriptor, configuration, true).execute().getService();
            try {
                new SaveServiceDescriptorEvent(context, domain, descriptor).fireAndCheck();
                installedServices.add(service);
            } catch (ServiceError error) {
                // This service is not in the list yet, so it has to be stopped here; a caller's
                // rollback would never see it.
                service.stop();
                throw error;
            }
            i ++;
            if (b) {
                break;
            }
        }
    }
}
