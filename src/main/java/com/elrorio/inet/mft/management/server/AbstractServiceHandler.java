/*
 * Base for handlers that each own one kind of service descriptor and keep it, plus configuration,
 * in a per-domain ServerDataStore opened under the handler's service name. Subclasses pick their
 * descriptors through isSupported and call bindEvents to register on the shared EventContext for
 * save, delete, list, set, get and access events. Save and delete hold both this handler's lock
 * and the event's Domain object lock while they touch the store. Failures are recorded on the
 * event, except in registerService, checkAccess and openStore, which throw.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceSetEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServiceHandler extends AbstractManagerHandler
        implements ServiceSetHandler,
                ServiceGetHandler,
                SaveServiceDescriptorHandler,
                DeleteServiceDescriptorHandler,
                ServiceEventHandler,
                AccessRequestHandler {

    /**
     * Name under which openStore opens the store, so each concrete handler has its own store
     * inside a domain.
     */
    protected final String serviceName;
    protected final DataFileFactory dataFileFactory;

    protected final Logger logger2;
    public static boolean singleMode;
    public static boolean shortCircuit;
    protected static boolean Debug;

    public static boolean debugEnabled = false;

    protected AbstractServiceHandler(
            EventContext context,
            String aServiceName,
            DataFileFactory aDataFileFactory) {

        super(context);

        Assert.isValidString(aServiceName);
        serviceName = aServiceName;

        Assert.notNull(aDataFileFactory);
        dataFileFactory = aDataFileFactory;

        // messages is static and filled during class initialisation, so index 4 is ready by the
        // time a constructor runs.
        logger2 = Logger.getLogger(AbstractServiceHandler.messages[4]);
    }

    public synchronized void onServiceState(SaveServiceDescriptorEvent event) {
        // Descriptors owned by another handler are ignored, and the event is not marked handled.
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            Domain domain = event.getDomain();

            // The Domain lock serialises this write with any save or delete, in any subclass, that
            // receives the same Domain instance.
            synchronized (event.getDomain()) {
                ServerDataStore dataStore = openStore(domain, true);
                dataStore.saveServiceDescriptor(event.getDescriptor());
            }

            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, AbstractServiceHandler.messages[1], e);
            event.setError(new ServiceError(e));
        }
    }

    public synchronized void handle(DeleteServiceDescriptorEvent event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            Domain domain = event.getDomain();

            synchronized (event.getDomain()) {
                // Opened with create=false, unlike the save path; only the file from
                // getServiceFile is deleted.
                ServerDataStore dataStore = openStore(domain, false);
                dataStore.getServiceFile().delete();
            }

            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, AbstractServiceHandler.messages[3], e);
            event.fail(e);
        }
    }

    /**
     * There is no isSupported filter here: every bound handler adds the single descriptor from its
     * own store, if there is one, so one dispatch gathers one descriptor per handler.
     */
    public synchronized void listServices(final ServiceRequestEvent event) {
        try {
            ServerDataStore cfgfile = openStore(event.getDomain(), false);
            ServiceDescriptor desc = cfgfile.loadServiceDescriptor();
            if (desc != null) {
                event.addDescriptor(desc);
            }
        } catch (Throwable e) {
            event.setFailure(e);
        }
    }

    protected abstract boolean isSupported(ServiceDescriptor descriptor);

    /**
     * The base constructor does not call this; subclass constructors call it after super, and
     * overrides add their bindings after calling it.
     */
    protected void bindEvents() {
        context.bind(ServiceRequestEvent3.class, this);
        context.bind(ServiceRequestEvent2.class, this);
        context.bind(SaveServiceDescriptorEvent.class, this);
        context.bind(DeleteServiceDescriptorEvent.class, this);
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ServiceAccessRequest.class, this);
    }

    protected void applyConfiguration(
            SaveConfigurationsEvent event,
            Class configurationType) {
        Configuration configuration = event.getConfiguration(
                configurationType);
        // An event without a configuration of this type is a no-op here.
        if (configuration == null) {
            return;
        }

        try {
            ServerDataStore dataAccess = openStore(event.getDomain(), true);
            dataAccess.saveConfiguration(configuration);
        } catch (Throwable e) {
            logger2.log(Level.WARNING, AbstractServiceHandler.messages[0], e);
            event.setError(e);
        }
    }

    /**
     * Returns defaultValue when nothing is stored or when opening or reading throws an Exception;
     * Errors are not caught.
     */
    protected Configuration loadConfiguration(Domain domain,
                                              Configuration defaultValue) {
        Configuration cfg;
        try {
            ServerDataStore dataAccess = openStore(domain, false);
            cfg = dataAccess.loadConfiguration();
            if (cfg == null) {
                cfg = defaultValue;
            }
        } catch (Exception e) {
            logger2.log(Level.WARNING, AbstractServiceHandler.messages[2], e);
            cfg = defaultValue;
        }
        return cfg;
    }

    protected Configuration resolveConfiguration(ServiceRequestEvent3 event,
                                                 Class configurationType,
                                                 Configuration defaultValue) {
        // A configuration carried by the event wins; the stored one, then defaultValue, is used
        // only when the event has none.
        Configuration cfg = event.getConfiguration(configurationType);
        if (cfg == null) {
            cfg = loadConfiguration(event.getDomain(), defaultValue);
        }
        return cfg;
    }

    protected void enforceDenial(
            ServiceAccessRequest request,
            Class descriptorClass,
            Class handlerClass) {
        ServiceDescriptor target = request.getServiceDescriptor();
        // Exact class match, so other descriptor types and subclasses of descriptorClass are left
        // alone.
        if (!descriptorClass.equals(target.getClass())) {
            return;
        }
        AbstractDomainService handler =
                request.findHandler(handlerClass);
        // A handler of handlerClass already in the domain denies the request; the text joins the
        // handler, messages[5] and the domain.
        if (handler != null) {
            request.setDenied(
                    new PermissionException(handler +
                            AbstractServiceHandler.messages[5] +
                                    request.getDomain() + ""));
        }
    }

    protected void registerService(Domain transport, Class catalogType)
            throws
                IOException,
                HandleException {
        Startable service =
                (new ServiceSetEvent(transport))
                .dispatch()
                .findComponent(catalogType);
        // Without a running component of catalogType in the domain there is nothing to record.
        if (service == null) {
            return;
        }
        // The descriptor comes from dispatching a get request for the live service and is then
        // written with create=true.
        ServiceDescriptor base =
                (new ServiceRequestEvent2(context, transport, service))
                .dispatch()
                .getDescriptor();
        ServerDataStore dataAccess = openStore(transport, true);
        dataAccess.saveServiceDescriptor(base);
    }

    protected ServerDataStore openStore(Domain domain, boolean create)
            throws
                IOException {
        // All store access is keyed by context, domain, serviceName and dataFileFactory; the write
        // paths pass create=true, while delete, list and load pass false.
        return ServerDataStore.open(
                context,
                domain,
                serviceName,
                dataFileFactory,
                create);
    }

    protected void checkAccess(
            ServiceRequestEvent3 event,
            Class securityType)
            throws
                PermissionException {
        // Only forced requests send a ServiceAccessRequest; the declared PermissionException can
        // only arise from this dispatch.
        if (event.isForced()) {
            (new ServiceAccessRequest(
                    context,
                    event.getDomain(),
                    event.getDescriptor(),
                    securityType)).dispatch();
        }
    }

    /**
     * Only a one-character input is changed: its char is XORed with the value key returns for
     * positions 4, 9, 14 and so on.
     */
    private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 115;
            return chars;
    }
    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] encoded) {
        char dk[];
        // dk aliases encoded, so the argument array itself is overwritten before the interned
        // String is built.
        for(int i = 0; i < (dk = encoded).length; i++)
            dk[i] = (char)(encoded[i] ^ key(i));
        return (new String(encoded)).intern();
    }
    private static int key(int index) {
        // Chooses by index % 5; for example, index 7 gives 7 % 5 = 2, so 16.
        switch(index % 5) {
        case 0:
            return 61;

        case 1:
            return 68;

        case 2:
            return 16;

        case 3:
            return 92;
        }
        return 115;
    }

    /**
     * Texts used by index: 0 configuration save, 1 descriptor save, 2 configuration load, 3
     * descriptor delete, 4 logger name, 5 denial text.
     */
    private static final String messages[] = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    }
