/*
 * Manages NTLM authentication services by handling management events on the shared event context,
 * to which the constructor binds it for seven event types. A set request becomes a new
 * NtlmAuthenticationService built from the descriptor's host, Windows domain and account template,
 * and a get request turns a running service back into a descriptor. Save, delete and list requests
 * go through a per-domain ServerDataStore opened with the stored context name and data-file
 * factory. Every handler except onServiceTypeLoad is synchronized on this manager, and save and
 * delete also lock the event's domain object. dispose unbinds all bindings before stopping the
 * values held in services.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AuthenticationServiceTypeListener;
import com.elrorio.inet.mft.management.server.AuthenticationServiceTypeLoader;
import com.elrorio.inet.mft.management.server.AccessRequestHandler;
import com.elrorio.inet.mft.management.server.DeleteServiceDescriptorHandler;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.PermissionDeniedResult;
import com.elrorio.inet.mft.management.server.ServiceGetHandler;
import com.elrorio.inet.mft.management.server.ServerDataStore;
import com.elrorio.inet.mft.management.server.ServiceAccessRequest;
import com.elrorio.inet.mft.management.server.SaveServiceDescriptorEvent;
import com.elrorio.inet.mft.management.server.ServiceError;
import com.elrorio.inet.mft.management.server.ServiceEventHandler;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.mft.management.server.DeleteServiceDescriptorEvent;
import com.elrorio.inet.mft.management.server.SaveServiceDescriptorHandler;
import com.elrorio.inet.mft.management.server.ServiceSetHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceManager implements Disposable, ServiceSetHandler, ServiceGetHandler, SaveServiceDescriptorHandler, DeleteServiceDescriptorHandler, ServiceEventHandler, AccessRequestHandler, AuthenticationServiceTypeListener {

    /**
     * Target of every bind and unbind call, and the context passed to each ServerDataStore and to
     * the ServiceAccessRequest sent by checkAccess.
     */
    private final EventContext eventContext;
    /**
     * Context name passed unchanged to ServerDataStore.open for each domain.
     */
    private final String context;
    private final DataFileFactory dataFileFactory;
    /**
     * Raw map whose values are cast to Startable and stopped when the manager is disposed.
     */
    private Map services;
    /**
     * Index 0 goes into the access-denial message, index 1 names the logger and index 2 is the
     * message logged at construction.
     */
    private static final String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    /**
     * Each argument is checked with Assert before it is stored, so a null context or factory, or
     * an invalid defaultContext, fails here and never reaches a handler.
     */
    public NtlmServiceManager(EventContext context, String defaultContext, DataFileFactory factory) {
        Assert.notNull(context);
        eventContext = context;

        Assert.isValidString(defaultContext);
        this.context = defaultContext;

        Assert.notNull(factory);
        dataFileFactory = factory;

        services = new HashMap();

        Logger.getLogger(strings[1]).log(Level.INFO, strings[2]);
        // Binding comes last so that no event can reach a handler before every field is assigned.
        bindEvents();
    }

    public void dispose() {
        // Unbinding first keeps new events from arriving while the services are being stopped.
        unbindEvents();
        closeServices();
    }

    public synchronized void onSet(ServiceRequestEvent3 evt) {
        // Only the exact class NtlmServiceDescriptor matches, so subclasses and other descriptor
        // types are left for other handlers; the event is not marked in that case.
        if (!isNtlmDescriptor(evt.getDescriptor())) {
            return;
        }
        try {
            // Throws PermissionException only when the request is forced and the access request is
            // refused; otherwise it does nothing.
            checkAccess(evt, NtlmAuthenticationService.class);
            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor) evt.getDescriptor();
            evt.setService(
                    new NtlmAuthenticationService(
                            evt.getDomain(),
                            descriptor.getHost(),
                            descriptor.getWindowsDomain(),
                            descriptor.getAccountTemplate()
                    )
            );
        } catch (PermissionException e) {
            // A refused access request is reported as PermissionDeniedResult, not as a general
            // failure.
            evt.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Any other problem, including errors raised while the service is being built, is
            // wrapped in a ManagementException so the event always ends with a result.
            evt.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 evt) {
        if (!isNtlmService(evt.getTarget())) {
            return;
        }
        NtlmAuthenticationService service = (NtlmAuthenticationService) evt.getTarget();
        // The reverse of onSet: the service's three settings are copied into a new descriptor.
        evt.setDescriptor(
                new NtlmServiceDescriptor(service.getHost(), service.getWindowsDomain(), service.getAccountTemplate())
        );
    }

    public synchronized void onServiceState(SaveServiceDescriptorEvent evt) {
        if (!isNtlmDescriptor(evt.getDescriptor())) {
            return;
        }
        try {
            Domain domain = evt.getDomain();
            synchronized (evt.getDomain()) {
                // Opening with create set to true lets the first save make the domain's data file.
                ServerDataStore store = openService(domain, true);
                store.saveServiceDescriptor(evt.getDescriptor());
            }
            // Marked handled only after the save succeeds; on failure the error is recorded
            // instead.
            evt.setHandled();
        } catch (Throwable e) {
            evt.setError(new ServiceError(e));
        }
    }

    public synchronized void handle(DeleteServiceDescriptorEvent evt) {
        if (!isNtlmDescriptor(evt.getDescriptor())) {
            return;
        }
        try {
            Domain domain = evt.getDomain();
            synchronized (evt.getDomain()) {
                // Opens the store without creating it and deletes its file; a failure while
                // opening or deleting is passed to evt.fail.
                openService(domain, false).getServiceFile().delete();
            }
            evt.setHandled();
        } catch (Throwable e) {
            evt.fail(e);
        }
    }

    /**
     * Adds whatever descriptor the domain's store holds, with no type check; a null result means
     * nothing is stored and adds nothing.
     */
    public synchronized void listServices(ServiceRequestEvent evt) {
        try {
            ServerDataStore service = openService(evt.getDomain(), false);
            ServiceDescriptor descriptor = service.loadServiceDescriptor();
            if (descriptor != null) {
                evt.addDescriptor(descriptor);
            }
        } catch (Throwable e) {
            evt.setFailure(e);
        }
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest evt) {
        // Exact class match, as in isNtlmDescriptor, but done inline on the request's descriptor.
        if (!(NtlmServiceDescriptor.class.equals(evt.getServiceDescriptor().getClass()))) {
            return;
        }
        AbstractDomainService denial = evt.findHandler(NtlmAuthenticationService.class);
        // A non-null handler means one already exists for the domain, so the request is denied
        // with a message built from that handler's toString, strings[0] and the domain.
        if (denial != null) {
            evt.setDenied(
                    new PermissionException(denial + strings[0] + evt.getDomain() + "")
            );
        }
    }

    public void onServiceTypeLoad(AuthenticationServiceTypeLoader evt) {
        evt.addType(NtlmAuthenticationService.class);
    }

    /**
     * The set of event classes here must match unbindEvents exactly, or dispose would leave this
     * manager bound.
     */
    private void bindEvents() {
        eventContext.bind(ServiceRequestEvent3.class, this);
        eventContext.bind(ServiceRequestEvent2.class, this);
        eventContext.bind(SaveServiceDescriptorEvent.class, this);
        eventContext.bind(DeleteServiceDescriptorEvent.class, this);
        eventContext.bind(ServiceRequestEvent.class, this);
        eventContext.bind(ServiceAccessRequest.class, this);
        eventContext.bind(AuthenticationServiceTypeLoader.class, this);
    }
    private void unbindEvents() {
        eventContext.unbind(ServiceRequestEvent3.class, this);
        eventContext.unbind(ServiceRequestEvent2.class, this);
        eventContext.unbind(SaveServiceDescriptorEvent.class, this);
        eventContext.unbind(DeleteServiceDescriptorEvent.class, this);
        eventContext.unbind(ServiceRequestEvent.class, this);
        eventContext.unbind(ServiceAccessRequest.class, this);
        eventContext.unbind(AuthenticationServiceTypeLoader.class, this);
    }

    private void validateServices() throws Exception {
        Iterator it = services.values().iterator();
        while (it.hasNext()) {
            Startable service = (Startable) it.next();
            if (NtlmServiceDescriptor.flag) {
                break;
            }
        }
    }

    private void closeServices() {
        Iterator it = services.values().iterator();
        while (it.hasNext()) {
            ((Startable) it.next()).stop();
            if (NtlmServiceDescriptor.flag) {
                break;
            }
        }
    }

    private boolean isNtlmDescriptor(ServiceDescriptor descriptor) {
        // Compares exact classes; a null descriptor throws NullPointerException from getClass.
        return NtlmServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isNtlmService(Startable service) {
        return NtlmAuthenticationService.class.equals(service.getClass());
    }

    private void checkAccess(ServiceRequestEvent3 evt, Class target) throws PermissionException {
        // Unforced requests skip the check entirely; a forced one dispatches a
        // ServiceAccessRequest, and any PermissionException from that dispatch passes up to onSet.
        if (evt.isForced()) {
            new ServiceAccessRequest(eventContext, evt.getDomain(), evt.getDescriptor(), target).dispatch();
        }
    }

    private ServerDataStore openService(Domain domain, boolean create) throws IOException {
        // The create flag decides whether a missing data file is made or left absent.
        return ServerDataStore.open(eventContext, domain, context, dataFileFactory, create);
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] encodeChars(String s) {
        // toCharArray returns a new array, so decodeString may change it in place; only a
        // one-character input is changed here, XORed with the same value decodeString uses at
        // index 4.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // XORs each character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key picked by its index mod 5, so index 7 uses the key
        // for 2, which is 46; the result is interned, so equal results share one String.
        int length = chars.length;
        for (int j = 0; length > j; ++j) {
            char ch = chars[j];
            int ch2;
            switch (j % 5) {
                case 0:
                    ch2 = 0x3c;
                    break;
                case 1:
                    ch2 = 0x73;
                    break;
                case 2:
                    ch2 = 46;
                    break;
                case 3:
                    ch2 = 97;
                    break;
                default:
                    ch2 = 0x6c;
                    break;
            }
            chars[j] = (char) (ch ^ ch2);
        }
        return new String(chars).intern();
    }

}
