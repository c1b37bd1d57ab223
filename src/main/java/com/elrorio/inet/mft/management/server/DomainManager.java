/*
 * Manages domains, each kept as a subdirectory of a root folder that holds one text file with the
 * domain's description, and configures the services running inside them. The constructor makes
 * sure the root exists and binds the manager to application lifecycle events. At init it imports a
 * legacy descriptor file if one exists and otherwise scans the subdirectories; at start and
 * dispose it starts or stops every domain. Each new session binds every management message to this
 * object, and the handlers look up a domain by name, install or replace services, fire change
 * events and reply on the same session and request id.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.ServiceDescriptorNotification;
import com.elrorio.inet.managedtransfer.ServiceDescriptorRequest;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.ServiceSetEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogAuditor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.regex.DirectoryRegexFilter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

/**
 * Every handler except handle(DispatchEvent) is synchronized on the manager, so client requests
 * and lifecycle events never run concurrently against the domain set.
 */
public class DomainManager extends AbstractManagerHandler
        implements InitApplicationRequest.Handler,
        StartApplicationRequest.Handler,
        ApplicationDisposedEvent.Handler,

        ServerEventHandler,
        MessageHandler3,

        GetDomainsMsg.Handler,
        StoreDomainMsg.Handler,
        DeleteDomainMsg.Handler,
        SetDomainParametersMsg.Handler,
        StartDomainMsg.Handler,
        StopDomainMsg.Handler,
        StartDomainsMsg.Handler,
        StopDomainsMsg.Handler,
        SetAuthenticationServiceMsg.Handler,
        SetDatastoreServiceMsg.Handler,
        SetLogServiceMsg.Handler,
        SetSyslogServiceMsg.Handler,
        SetTransportServicesMsg.Handler,
        SetRestrictionServicesMsg.Handler,
        SetEventServiceMsg.Handler,
        SetPasswordServiceMsg.Handler,
        DeleteServiceMessage.Handler,
        ReplaceServiceMessage.Handler,
        GetDefaultConfigurationsMsg.Handler {
    /**
     * Name of the file inside each domain directory that stores the description; it is written and
     * read with charsetName so both sides use one encoding.
     */
    private static final String domainFileName;
    private static final String charsetName;

    /**
     * Assemblers registered on every new session, covering the request types handled here and the
     * DomainsMsg and DefaultConfigurationsMsg replies.
     */
    private static final ManagerMsgAssembler[] messageAssemblers;
    /**
     * Descriptors appended by addMissingServices when a domain has no matching service. These are
     * single static instances, so the same objects can end up in several domains' lists.
     */
    private static final ServiceDescriptor[] defaultServices;
    /**
     * Message table filled once in the static initializer; entries serve as log and error texts,
     * the suffix for the renamed legacy file and the toString value.
     */
    private static final String[] strings;
    /**
     * Root folder; each child directory name is a domain name.
     */
    private final File domainsDirectory;
    /**
     * Single-file descriptor store from which domains are imported once at init; it is renamed
     * afterwards.
     */
    private final File legacyDomainsFile;

    public DomainManager(EventContext context, String domainRoot, String legacyDomainsPath) throws IOException {
        super(context);
        this.domainsDirectory = new File(domainRoot);
        this.legacyDomainsFile = new File(legacyDomainsPath);

        // Runs before any event binding, so if the root cannot be created the constructor throws
        // and the manager is never bound to the context.
        ensureDomainsDirectory();
        logger.log(Level.INFO, strings[6]);

        registerEventBindings();
    }

    @Override
    public synchronized void handle(InitApplicationRequest event) {
        // The directory scan runs only when there is no legacy file or its import threw. After a
        // successful import the domains already have directories, written by registerDomain, and
        // are not loaded a second time.
        if (!restoreDomains()) {
            loadDomainDirectories();
        }
    }

    @Override
    public synchronized void handle(StartApplicationRequest event) {
        startAllDomains();
    }

    @Override
    public synchronized void handle(ApplicationDisposedEvent event) {
        stopAllDomains();
    }

    /**
     * Answers a FileEvent with the domain's directory, creating it if needed. Any failure,
     * including a name that resolves outside the root, is only logged and setFile is not called.
     */
    @Override
    public synchronized void onEvent(FileEvent response) {
        Domain domain = response.getDomain();
        try {
            response.setFile(domainDirectory(domain.getName()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[7], e);
        }
    }

    /**
     * Runs once per new session and touches only that session. Binding each request class makes
     * the session route it to the matching handle overload, and the assemblers let the session
     * build those messages.
     */
    @Override
    public void handle(DispatchEvent event) {
        boolean b = DomainDescriptorStore.singleMode;

        Session session = event.getSource();
        session.bind(GetDomainsMsg.class, this);
        session.bind(StoreDomainMsg.class, this);
        session.bind(DeleteDomainMsg.class, this);
        session.bind(SetDomainParametersMsg.class, this);
        session.bind(StartDomainMsg.class, this);
        session.bind(StopDomainMsg.class, this);
        session.bind(StartDomainsMsg.class, this);
        session.bind(StopDomainsMsg.class, this);

        session.bind(SetAuthenticationServiceMsg.class, this);
        session.bind(SetDatastoreServiceMsg.class, this);
        session.bind(SetLogServiceMsg.class, this);
        session.bind(SetSyslogServiceMsg.class, this);
        session.bind(SetTransportServicesMsg.class, this);
        session.bind(SetRestrictionServicesMsg.class, this);
        session.bind(SetEventServiceMsg.class, this);
        session.bind(SetPasswordServiceMsg.class, this);

        session.bind(DeleteServiceMessage.class, this);
        session.bind(ReplaceServiceMessage.class, this);

        session.bind(GetDefaultConfigurationsMsg.class, this);

        registerAssemblers(session, messageAssemblers);

        if (b) {
            Event.counter++;
        }
    }

    /**
     * Builds one descriptor per registered domain. Its configurations come from
     * ConfigurationListEvent, and its services come from turning each running component of the
     * domain back into a descriptor. A failure for any domain drops the whole reply and sends an
     * error instead.
     */
    @Override
    public synchronized void handle(GetDomainsMsg request) {
        boolean b = DomainDescriptorStore.singleMode;
        try {
            Domain[] domains = listAll();
            DomainDescriptor[] descriptors = new DomainDescriptor[domains.length];

            for (int i = 0; i < domains.length; i++) {
                Domain domain = domains[i];
                descriptors[i] = new DomainDescriptor(domain.getName(), domain.getDescription());

                Configuration[] configurations = new ConfigurationListEvent(context, domain).fire().getConfigurations();
                descriptors[i].setConfigurations(configurations);

                ServiceDescriptor[] serviceDescriptors = buildServiceDescriptors(domain, new ServiceSetEvent(domain).dispatch().getComponents());
                descriptors[i].setServiceDescriptors(serviceDescriptors);

                // With DomainDescriptorStore.singleMode set, only the first domain is filled and
                // the remaining array slots stay null.
                if (b) {
                    break;
                }
            }

            new DomainsMsg(request.getSession(), request.getId(), descriptors).send();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            sendError(request.getSession(), request.getId(), "", e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(StoreDomainMsg request) {
        try {
            DomainDescriptor descriptor = request.getDescriptor();
            // A domain is created only when DomainFinder finds no domain of that name. An existing
            // name gets the strings[2] error and nothing changes.
            if (new DomainFinder(context, descriptor.getName()).find().getDomain() == null) {
                // Passing false means no default services are added; the domain gets exactly the
                // descriptor's services.
                registerDomain(descriptor, false);
                sendOk(request.getSession(), request.getId());
                if (!DomainDescriptorStore.singleMode) {
                    return;
                }
            }

            sendError(request.getSession(), request.getId(), strings[2], "");
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[1], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(DeleteDomainMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // The domain object is destroyed before its directory is removed, and
            // DomainDeletionEvent is dispatched only after both steps.
            domain.destroy();
            // Holding the domain's monitor keeps any code that also synchronizes on the domain
            // from running during the recursive delete.
            synchronized (domain) {
                FileTools.delete(domainDirectory(domain.getName()), true);
            }

            new DomainDeletionEvent(context, domain).dispatch();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
        } finally {
            // sendOk sits in finally, so the client gets OK even when the lookup or the deletion
            // threw; such failures appear only in the log.
            sendOk(request.getSession(), request.getId());
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetDomainParametersMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // The description is changed in memory before it is written. If the write throws, the
            // domain keeps the new text while the client receives the strings[1] error.
            domain.setDescription(request.getNewDescription());
            writeDomainName(domain.getDescription(), domainDirectory(domain.getName()));
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Exception e) {
            sendError(request.getSession(), request.getId(), strings[1], e);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Only ServiceNotFoundException is answered, with a blank error. Any other exception from
     * start leaves the method without a reply, although setHandled still runs.
     */
    @Override
    public synchronized void handle(StartDomainMsg request) {
        try {
            getByName(request.getDomainName()).start();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Same contract as StartDomainMsg: an unknown domain gets a blank error, and other exceptions
     * propagate after setHandled with no reply.
     */
    @Override
    public synchronized void handle(StopDomainMsg request) {
        try {
            getByName(request.getDomainName()).stop();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * No per-domain error handling: an exception from one domain stops the loop and no OK is sent.
     */
    @Override
    public synchronized void handle(StartDomainsMsg request) {
        startAllDomains();
        sendOk(request.getSession(), request.getId());
        request.setHandled();
    }

    @Override
    public synchronized void handle(StopDomainsMsg request) {
        stopAllDomains();
        sendOk(request.getSession(), request.getId());
        request.setHandled();
    }

    /**
     * Pattern shared by the Set*Service handlers. Resolve the domain, ask an event for the classes
     * allowed for this service kind, let ServiceRegistry start the descriptors against that list,
     * then fire a change event. An unknown domain gets a blank error and anything else gets the
     * strings[5] error.
     */
    @Override
    public synchronized void handle(SetAuthenticationServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            Class[] classes = new AuthenticationServiceTypeLoader(context).fire().getTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors);
            new AuthenticationServiceChangedEvent(domain, request.getDescriptor()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetDatastoreServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // The class list is obtained through dispatch here, where the authentication handler
            // uses fire.
            Class[] classes = new DatastoreServiceTypeLoader(context).dispatch().getTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors);
            new DatastoreChangedEvent(domain, request.getDescriptor()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetLogServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            Class[] classes = new LogServiceClassesEvent(context).dispatch().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            // The log service carries one Configuration, which is passed in parallel with the
            // descriptor and included in LogConfigurationEvent.
            Configuration[] configurations = new Configuration[]{request.getConfiguration()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors, configurations);
            new LogConfigurationEvent(domain, request.getDescriptor(), request.getConfiguration()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetSyslogServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // The allowed class list is fixed to SyslogAuditor, and no change event is fired after
            // the service starts.
            Class[] classes = new Class[]{SyslogAuditor.class};
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors);
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetTransportServicesMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // All descriptors are checked before any service is started, so a denied one aborts
            // the request before ServiceRegistry changes anything.
            checkServicePermissions(request.getDescriptors());
            Class[] classes = new TransportServiceClassesEvent(context).dispatch().getClasses();
            new ServiceRegistry(context, domain, classes).startServices(request.getDescriptors(), request.getConfigurations());
            new ServiceConfigurationEvent(domain, request.getDescriptors(), request.getConfigurations()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetRestrictionServicesMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            Class[] classes = new ServiceClassesEvent(context).dispatch().getClasses();
            // Restriction services take only descriptors, with no configurations.
            new ServiceRegistry(context, domain, classes).startServices(request.getDescriptors());
            new ServiceDescriptorsEvent(domain, request.getDescriptors()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetEventServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // The allowed classes come from ClassListEvent; otherwise this follows the
            // single-descriptor pattern above.
            Class[] classes = new ClassListEvent(context).dispatch().getClasses();
            ServiceDescriptor[] descriptors = {request.getDescriptor()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors);
            new EventServiceChangedEvent(domain, request.getDescriptor()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(SetPasswordServiceMsg request) {
        try {
            Domain domain = getByName(request.getDomainName());
            // Allowed classes come from ClassArrayEvent before the password service descriptor is
            // started.
            Class[] classes = new ClassArrayEvent(context).dispatch().getClasses();
            ServiceDescriptor[] descriptors = {request.getDescriptor()};
            new ServiceRegistry(context, domain, classes).startServices(descriptors);
            new PasswordServiceChangedEvent(domain, request.getDescriptor()).fire();
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(DeleteServiceMessage request) {
        ServiceDescriptor descriptor = request.getDescriptor();
        try {
            Domain domain = getByName(request.getDomainName());
            // A null descriptor is accepted and answered OK with no change.
            if (descriptor != null) {
                // The notification is dispatched before DeleteServiceDescriptorEvent removes the
                // descriptor from the domain.
                new ServiceDescriptorNotification(domain, descriptor).dispatch();
                new DeleteServiceDescriptorEvent(context, domain, descriptor).execute();
            }
            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[15], e);
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(ReplaceServiceMessage request) {
        ServiceDescriptor oldDescriptor = request.getOldDescriptor();
        ServiceDescriptor newDescriptor = request.getNewDescriptor();
        try {
            Domain domain = getByName(request.getDomainName());

            // Equal descriptors mean nothing to do. newDescriptor must not be null, because equals
            // is called on it; a null leads to a NullPointerException, which is caught below and
            // answered with an error.
            if (newDescriptor.equals(oldDescriptor)) {
                sendOk(request.getSession(), request.getId());
                return;
            }

            if (oldDescriptor != null) {
                new ServiceDescriptorNotification(domain, oldDescriptor).dispatch();
            }
            // The new descriptor is installed, with no configurations, before the old one is
            // deleted. If the install throws, the old descriptor stays in place.
            new ServiceRequestEvent3(context, domain, newDescriptor, new Configuration[0], false).execute();
            if (oldDescriptor != null) {
                new DeleteServiceDescriptorEvent(context, domain, oldDescriptor).execute();
            }

            // A stopped domain only gets the stored descriptor; a started one also has the new
            // service requested and checked at once.
            if (domain.isStarted()) {
                new ServiceDescriptorRequest(domain, newDescriptor).dispatchAndCheck();
            }

            sendOk(request.getSession(), request.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(request.getSession(), request.getId());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[9], e);
            sendError(request.getSession(), request.getId(), strings[5], e);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public synchronized void handle(GetDefaultConfigurationsMsg request) {
        // No try block here: an exception from the event leaves the method without a reply and
        // without setHandled.
        ConfigurationEvent event = new ConfigurationEvent(context).dispatch();
        new DefaultConfigurationsMsg(request.getSession(), request.getId(), event.getConfigurations()).send();
        request.setHandled();
    }

    @Override
    public String toString() {
        return strings[10];
    }

    /**
     * An existing directory is accepted as is, and mkdirs creates missing parents. If a plain file
     * occupies the path, isDirectory and mkdirs both return false and an IOException naming the
     * path is thrown.
     */
    private void ensureDomainsDirectory() throws IOException {
        if (domainsDirectory.isDirectory()) {
            return;
        }
        if (!domainsDirectory.mkdirs()) {
            throw new IOException(strings[11] + domainsDirectory.getAbsolutePath());
        }
    }

    /**
     * Besides the three lifecycle events, FileEvent and DispatchEvent are bound so other parts can
     * ask for domain folders and new sessions get their message bindings.
     */
    private void registerEventBindings() {
        context.bind(InitApplicationRequest.class, this);
        context.bind(StartApplicationRequest.class, this);
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(FileEvent.class, this);
        context.bind(DispatchEvent.class, this);
    }

    /**
     * Maps a domain name to its directory and creates it if missing. With root /srv/domains, the
     * name ../etc canonicalizes to /srv/etc, which does not start with /srv/domains/, so an
     * IOException is thrown.
     */
    private File domainDirectory(String domainName) throws IOException {
        File file = new File(domainsDirectory, domainName);
        String basePath = domainsDirectory.getCanonicalPath();
        // The trailing separator keeps a sibling such as /srv/domains2/x from passing the prefix
        // test against /srv/domains.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid domain name: " + domainName);
        }
        if (file.isDirectory()) {
            return file;
        }
        // mkdir creates only one level. The root exists from the constructor, but a name such as
        // a/b with no directory a fails here with the strings[12] error.
        if (!file.mkdir()) {
            throw new IOException(strings[12]);
        }
        return file;
    }

    /**
     * Returns true only when the legacy file exists and every descriptor in it registers. A
     * missing file returns false before the try, so no rename happens then. On any failure the
     * error is logged and false is returned, and domains registered before the failure stay
     * registered.
     */
    private boolean restoreDomains() {
        boolean b = DomainDescriptorStore.singleMode;
        if (!legacyDomainsFile.exists()) {
            return false;
        }

        DomainDescriptorStore store = new DomainDescriptorStore(legacyDomainsFile);
        try {
            try {
                DomainDescriptor[] descriptors = store.load();
                int i = 0;
                // The loop leaves through the return at the end of the array. With singleMode set,
                // it stops after registering the first descriptor.
                do {
                    if (i >= descriptors.length) {
                        return true;
                    }
                    // The true flag makes registerDomain add the default services that legacy
                    // descriptors may lack.
                    registerDomain(descriptors[i], true);
                    i++;
                } while (!b);
                return true;
            } catch (Throwable e) {
                logger.log(Level.WARNING, strings[4], e);
            }
            return false;
        } finally {
            // the legacy file is renamed so that it is imported only once
            legacyDomainsFile.renameTo(new File(legacyDomainsFile.getAbsolutePath() + strings[3]));
        }
    }

    private void loadDomainDirectories() {
        boolean b = DomainDescriptorStore.singleMode;

        int i = 0;
        // Each directory is loaded independently; loadDomain catches its own failures, so one
        // broken domain does not stop the scan.
        for (File[] files = listDomainFiles(); i < files.length; i++) {
            loadDomain(files[i]);
            if (b) {
                break;
            }
        }
    }

    private File[] listDomainFiles() {
        try {
            // Only entries accepted by DirectoryRegexFilter are returned. If listing throws, the
            // error is logged and an empty array is used.
            return domainsDirectory.listFiles(new DirectoryRegexFilter());
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[8], e);
        }
        return new File[0];
    }

    /**
     * The directory name becomes the domain name and the file contents its description. The domain
     * is registered first, so the service and configuration events can address it.
     */
    private void loadDomain(File file) {
        boolean b = DomainDescriptorStore.singleMode;

        Domain domain = null;
        try {
            String name = readDomainName(file);
            domain = new Domain(context, file.getName(), name);
            new DomainRegistrationEvent(context, domain).dispatch();

            new DescriptorRequestEvent(context).check();
            // Saved descriptors are completed with the defaults before installation, so every
            // loaded domain gets the default services.
            ServiceDescriptor[] descriptors = addMissingServices(new ServiceRequestEvent(context, domain).dispatchOrThrow().getDescriptors());

            Configuration[] configurations = new ConfigurationListEvent(context, domain).fire().getConfigurations();
            for (int i = 0; i < descriptors.length; i++) {
                ServiceDescriptor descriptor = descriptors[i];
                try {
                    // Each service is installed with the domain's full configuration list. A
                    // PermissionDeniedResult skips only that service and logs it at INFO.
                    new ServiceRequestEvent3(context, domain, descriptor, configurations, true).execute();
                } catch (PermissionDeniedResult e) {
                    logger.log(Level.INFO, strings[13] + descriptor);
                }
                if (b) {
                    break;
                }
            }
            new DomainSaveTask(context, domain).execute();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[14], e);
            if (domain != null) {
                domain.destroy();
            }
        }
    }

    /**
     * Appends each default whose class has no match in the given list. With a saved
     * [PasswordServiceDescriptor, X], the result is [PasswordServiceDescriptor, X,
     * StatisticsServiceDescriptor, AccountTemplateServiceDescriptor]. Matching uses an Instance
     * predicate built from the class rather than equals, so a saved descriptor with other settings
     * still counts as present.
     */
    private ServiceDescriptor[] addMissingServices(ServiceDescriptor[] descriptors) {
        boolean b = DomainDescriptorStore.singleMode;

        List list = CollectionTools.list(descriptors);
        for (ServiceDescriptor serviceDescriptor : defaultServices) {
            if (Algorithms.find(list, new Instance(serviceDescriptor.getClass())) == null) {
                list.add(serviceDescriptor);
            }

            if (b) {
                break;
            }
        }

        // Order is kept: saved descriptors first, then the defaults in declaration order.
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Order of work: register the domain, check the descriptor request, create the directory and
     * description file, install the services, save the configurations, then save the domain. Any
     * failure after registration destroys the domain and rethrows the original exception.
     */
    private void registerDomain(DomainDescriptor domainDescriptor, boolean insertLegacyServices) throws Exception {
        Domain domain = new Domain(context, domainDescriptor.getName(), domainDescriptor.getDescription());
        new DomainRegistrationEvent(context, domain).dispatch();

        try {
            new DescriptorRequestEvent(context).check();
            File file = domainDirectory(domain.getName());
            writeDomainName(domain.getDescription(), file);
            ServiceDescriptor[] descriptors = domainDescriptor.getServiceDescriptors();
            // True only for the legacy import; client-created domains get just the services they
            // list.
            if (insertLegacyServices) {
                descriptors = addMissingServices(descriptors);
            }
            new ServiceInstaller(context, domain).installServices(descriptors, domainDescriptor.getConfigurations());

            new SaveConfigurationsEvent(context, domain, domainDescriptor.getConfigurations()).execute();
            new DomainSaveTask(context, domain).execute();
        } catch (Exception e) {
            domain.destroy();
            throw e;
        }
    }

    /**
     * Overwrites the description file inside the given domain directory.
     */
    private void writeDomainName(String name, File file) throws IOException {
        IOTools.writeFile(new File(file, domainFileName), name, charsetName);
    }

    /**
     * Returns the whole description file as text, in the same charset used for writing.
     */
    private String readDomainName(File file) throws IOException {
        return IOTools.readFile(new File(file, domainFileName), charsetName);
    }

    /**
     * Starts domains in listAll order. An exception from one start stops the loop, and with
     * singleMode set only the first domain is started.
     */
    private void startAllDomains() {
        boolean b = DomainDescriptorStore.singleMode;

        Domain[] domains = listAll();
        int i = 0;
        while (i < domains.length) {
            domains[i].start();
            i++;
            if (b) {
                return;
            }
        }
    }

    /**
     * Stops domains in listAll order, with the same early exit on an exception or on singleMode.
     */
    private void stopAllDomains() {
        boolean b = DomainDescriptorStore.singleMode;

        Domain[] domains = listAll();
        int i = 0;
        while (i < domains.length) {
            domains[i].stop();
            i++;
            if (b) {
                return;
            }
        }
    }

    /**
     * Each descriptor is checked by ServicePermissionChecker. The first denial throws and leaves
     * the rest unchecked.
     */
    private void checkServicePermissions(ServiceDescriptor[] descriptors) throws PermissionException {
        boolean b = DomainDescriptorStore.singleMode;

        int i = 0;
        while (i < descriptors.length) {
            new ServicePermissionChecker(context, descriptors[i]).check();
            i++;
            if (b) {
                return;
            }
        }

    }

    /**
     * The context parameter, a Domain when called from GetDomainsMsg, shadows the field.
     * this.context is the manager's context, and context is the domain the service belongs to.
     */
    private ServiceDescriptor[] buildServiceDescriptors(EventContext context, Startable[] services) throws HandleException {
        boolean b = DomainDescriptorStore.singleMode;

        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];

        int i = 0;
        while (i < services.length) {
            Startable service = services[i];
            // descriptors[i] corresponds to services[i]. With singleMode set, the array is
            // returned after the first slot is filled.
            descriptors[i] = new ServiceRequestEvent2(this.context, context, service).dispatch().getDescriptor();
            i++;
            if (b) {
                return descriptors;
            }
        }

        return descriptors;
    }

    static {
        // All static fields are final and assigned exactly once here. The table is filled fully in
        // a local array before being published to strings.
        String[] strings0 = new String[16];
        domainFileName = decodeString(toXorChars(""));
        charsetName = decodeString(toXorChars(""));
        strings0[0] = decodeString(toXorChars(""));
        strings0[1] = decodeString(toXorChars(""));
        strings0[2] = decodeString(toXorChars(""));
        strings0[3] = decodeString(toXorChars(""));
        strings0[4] = decodeString(toXorChars(""));
        strings0[5] = decodeString(toXorChars(""));
        strings0[6] = decodeString(toXorChars(""));
        strings0[7] = decodeString(toXorChars(""));
        strings0[8] = decodeString(toXorChars(""));
        strings0[9] = decodeString(toXorChars(""));
        strings0[10] = decodeString(toXorChars(""));
        strings0[11] = decodeString(toXorChars(""));
        strings0[12] = decodeString(toXorChars(""));
        strings0[13] = decodeString(toXorChars(""));
        strings0[14] = decodeString(toXorChars(""));
        strings0[15] = decodeString(toXorChars(""));
        strings = strings0;
        // Twenty-one assemblers, one for each request type handled above plus the two reply types.
        ManagerMsgAssembler[] ret = new ManagerMsgAssembler[]{
                new GetDomainsMsg.Assembler(),
                new DomainsMsg.Assembler(),
                new StoreDomainMsg.Assembler(),
                new DeleteDomainMsg.Assembler(),
                new SetDomainParametersMsg.Assembler(),
                new SetAuthenticationServiceMsg.Assembler(),
                new SetDatastoreServiceMsg.Assembler(),
                new SetLogServiceMsg.Assembler(),
                new SetSyslogServiceMsg.Assembler(),
                new SetTransportServicesMsg.Assembler(),
                new SetRestrictionServicesMsg.Assembler(),
                new SetEventServiceMsg.Assembler(),
                new SetPasswordServiceMsg.Assembler(),
                new DeleteServiceMessage.Assembler(),
                new ReplaceServiceMessage.Assembler(),
                new StartDomainMsg.Assembler(),
                new StopDomainMsg.Assembler(),
                new StartDomainsMsg.Assembler(),
                new StopDomainsMsg.Assembler(),
                new GetDefaultConfigurationsMsg.Assembler(),
                new DefaultConfigurationsMsg.Assembler()
        };
        messageAssemblers = ret;
        // Order here sets the order in which addMissingServices appends the defaults.
        defaultServices = new ServiceDescriptor[]{
                new StatisticsServiceDescriptor(),
                new PasswordServiceDescriptor(),
                new AccountTemplateServiceDescriptor()
        };
    }

    /**
     * A one-character input has that character XORed with 18 before decodeString applies its own
     * key; longer inputs are returned as plain char arrays.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 18);
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] value) {
        // Each character is XORed in place with one of five keys chosen by position mod 5. For
        // example, index 7 gives 7 % 5 = 2 and takes the third key. The loop pre-increments i, so
        // it runs from 0 to length minus 1.
        int i = -1;
        int j = value.length;
        char[] data = value;
        // Only the value parameter is cleared; data still refers to the same array, which is
        // modified in place.
        value = null;

        while(j > ++i) {
            char[] string = data;
            int limit = i;
            char c = data[i];

            int ch;
            switch(i % 5) {
                case 0:
                    ch = 69;
                    break;
                case 1:
                    ch = 88;
                    break;
                case 2:
                    ch = 45;
                    break;
                case 3:
                    ch = 80;
                    break;
                default:
                    ch = 18;
            }

            string[limit] = (char)(c ^ ch);
        }

        // The result is interned, so equal texts from the table share a single String instance.
        return (new String(data)).intern();
    }

}
