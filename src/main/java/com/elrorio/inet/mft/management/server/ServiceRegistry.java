/*
 * Replaces the services of a domain and restores the previous ones if the replacement fails. The
 * constructor takes a snapshot of the current services matching the given keys, their descriptors
 * and the domain's configurations. startServices destroys the current services and deletes their
 * descriptors. It then installs the new descriptors and saves the new configurations. On an
 * Exception it logs, runs the rollback, and rethrows. The rollback destroys and deletes whatever
 * was newly installed, then reinstalls the snapshot descriptors and configurations.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceRegistry {
    private final EventContext context;
    private final Domain domain;
    /**
     * Snapshot taken once at construction and never refreshed; a second startServices call
     * destroys these same objects again and rolls back to the state at construction.
     */
    private final Startable[] services;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    private final Logger logger;
    private static final String[] logMessages= {decodeString(toXorChars("")),
                        decodeString(toXorChars(""))};

    public ServiceRegistry(EventContext context, Domain domain, Class[] serviceKeys) throws HandleException {
        boolean a= DomainDescriptorStore.singleMode;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
        // The service set is looked up on the domain and filtered by the given keys, so only those
        // service types are replaced.
        this.services = (new com.elrorio.inet.mft.common.ServiceSetEvent(domain)).dispatch().findComponents(serviceKeys);
        this.descriptors = this.describeServices(domain, this.services);
        this.configurations = (new ConfigurationListEvent(this.context, domain)).fire().getConfigurations();
        // The logger is named after the first computed message; the second message is the warning
        // text for a failed start.
        this.logger = Logger.getLogger(logMessages[0]);
        if(Event.flag!=0){
            DomainDescriptorStore.singleMode=!a;
        }

    }

    /**
     * The old services are destroyed and their descriptors deleted before any new one exists, so
     * on failure the domain depends on the rollback to get them back. Only Exception triggers the
     * rollback; an Error skips it. If the rollback itself throws, that exception replaces the
     * original one.
     */
    public void startServices(ServiceDescriptor[] serviceDescriptors, Configuration[] configurations) throws Throwable {
        DestroyableTools.destroy(CollectionTools.list(this.services));
        this.removeServices(this.domain, this.descriptors);
        ServiceInstaller installer = new ServiceInstaller(this.context, this.domain);

        try {
            installer.installServices(serviceDescriptors, configurations);
            (new SaveConfigurationsEvent(this.context, this.domain, configurations)).execute();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, logMessages[1], e);
            this.rollbackServices(installer);
            throw e;
        }
    }

    public void startServices(ServiceDescriptor[] serviceDescriptors) throws Throwable {
        // Convenience form that saves an empty configuration array along with the new services.
        this.startServices(serviceDescriptors, new Configuration[0]);
    }

    private void rollbackServices(ServiceInstaller installer) throws Throwable {
        List list = installer.getInstalledServices();
        // Destroys only the services that the failed install had saved; a service whose save
        // failed was already stopped by the installer.
        DestroyableTools.destroy(list);
        Startable[] array = (Startable[]) list.toArray(new Startable[list.size()]);
        this.removeServices(this.domain, this.describeServices(installer.getDomain(), array));
        // The snapshot is installed again through a fresh call, which clears the installer's list
        // first, so afterwards the list holds the restored services.
        installer.installServices(this.descriptors, this.configurations);
        (new SaveConfigurationsEvent(this.context, this.domain, this.configurations)).execute();
    }

    /**
     * Asks each service for its descriptor through a get request, with results in the same order
     * as the input. A service that no handler describes leaves a null in its slot. With
     * DomainDescriptorStore.singleMode true, only the first slot is filled and the rest stay null.
     */
    private ServiceDescriptor[] describeServices(EventContext context, Startable[] services) throws HandleException {
        boolean a = DomainDescriptorStore.singleMode;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
        int i = 0;

        while(i < services.length) {
            Startable service = services[i];
            ServiceRequestEvent2 event = new ServiceRequestEvent2(this.context, context, service);
            descriptors[i] = event.dispatch().getDescriptor();
            ++i;
            if (a) {
                break;
            }
        }

        return descriptors;
    }

    /**
     * Fires one delete event per descriptor, in order. With DomainDescriptorStore.singleMode true,
     * only the first descriptor is deleted.
     */
    private void removeServices(Domain domain, ServiceDescriptor[] descriptors) throws HandleException {
        boolean a = DomainDescriptorStore.singleMode;
        int i = 0;

        while(i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];
            (new DeleteServiceDescriptorEvent(this.context, domain, descriptor)).execute();
            ++i;
            if (a) {
                break;
            }
        }

    }

    /**
     * Only a one-character input has its char XORed with the code of 'w'; other lengths are copied
     * unchanged.
     */
    private static char[] toXorChars(String logMessage){
        char[] cc=logMessage.toCharArray();
        if(cc.length == 1){
            cc[0]^='w';
        }
        return cc;}

    /**
     * XORs each char in place with one of five constants chosen by index mod 5 (index 1 uses the
     * code of 'M'), then interns the result.
     */
    private static String decodeString(char[] cc){
        int i=0;
        int ll=cc.length;
        char[] dd=cc;
        while(ll>i){
            switch (i%5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 20);
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ 'M');
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 110);
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ 41);
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ 119);
                    break;
            }
            i++;
        }
        String descr= new String(dd);
        return descr.intern();
    }
}
