/*
 * Manages resource services for the management server in two ways: as a service handler that
 * builds and describes ResourceService instances, and as a message handler for store and delete
 * requests from management sessions. On each DispatchEvent it binds itself to the new session for
 * both message types and installs their assemblers. Each message names a domain, fires the
 * matching resource request against it, registers the ResourceService for that domain, then
 * replies OK or an error on the same session. All handlers are synchronized on this one instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ResourceServiceHandler extends AbstractServiceHandler implements MessageHandler3, StoreResourceMsg.Handler, DeleteResourceMsg.Handler {

    /**
     * Assemblers for the two message types. handle(DispatchEvent) installs them on each session so
     * the session can deal with those messages.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreResourceMsg.Assembler(),
        new DeleteResourceMsg.Assembler()
    };
    /**
     * Index 0 is the onSet warning, 1 the store-error text and 2 the delete-error text.
     */
    private static final String[] logMessages = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public ResourceServiceHandler(EventContext context, String suffix, DataFileFactory dataFileFactory) {
        super(context, suffix, dataFileFactory);
        bindEvents();
    }

    /**
     * Descriptors of other classes leave the event unhandled for other handlers. A permission
     * failure becomes a denied result, and any other throwable is logged and wrapped.
     */
    public synchronized void onSet(ServiceRequestEvent3 e) {
        if (!isSupported(e.getDescriptor())) {
            return;
        }

        try {
            checkAccess(e, ResourceService.class);
            ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor) e.getDescriptor();
            Startable service = new ResourceService(e.getDomain(), descriptor);
            e.setService(service);
        } catch (PermissionException noAccess) {
            e.setFailure(new PermissionDeniedResult());
        } catch (Throwable error) {
            logger2.log(Level.WARNING, logMessages[0], error);
            e.setFailure(new ManagementException(error));
        }
    }

    /**
     * The service writes its own state into a new, empty descriptor through export, so the
     * descriptor contents come entirely from the running service.
     */
    public synchronized void onGet(ServiceRequestEvent2 e) {
        if (acceptsService(e.getTarget())) {
            ResourceService service = (ResourceService) e.getTarget();
            ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
            service.export(descriptor);
            e.setDescriptor(descriptor);
        }
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest e) {
        enforceDenial(e, ResourceServiceDescriptor.class, ResourceService.class);
    }

    /**
     * Runs once per dispatched session and binds this handler for both message types. Without the
     * assembler registration the session would have no assembler for those messages.
     */
    public synchronized void handle(DispatchEvent e) {
        Session session = e.getSource();
        session.bind(StoreResourceMsg.class, this);
        session.bind(DeleteResourceMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * The domain is looked up first, so an unknown name fails before any resource changes.
     * registerService follows the request and comes before the OK reply.
     */
    public synchronized void handle(StoreResourceMsg message) {
        try {
            Domain domain = getByName(message.getDomainName());
            AddResourceRequest r = new AddResourceRequest(domain, message.getDescriptor());
            r.fire();
            registerService(domain, ResourceService.class);
            sendOk(message.getSession(), message.getId());
        } catch (ServiceNotFoundException snfe) {
            sendBlankError(message.getSession(), message.getId());
        } catch (Exception e) {
            sendError(message.getSession(), message.getId(), logMessages[1], e);
        } finally {
            // The message is marked handled on success and on failure alike, so no later handler
            // receives it.
            message.setHandled();
        }
    }

    /**
     * Follows the same order as the store path, with the resource named in the message and the
     * delete-error text for general failures.
     */
    public synchronized void handle(DeleteResourceMsg message) {
        try {
            Domain domain = getByName(message.getDomainName());
            DeleteResourceRequest r = new DeleteResourceRequest(domain, message.getResourceName());
            r.fire();
            registerService(domain, ResourceService.class);
            sendOk(message.getSession(), message.getId());
        } catch (ServiceNotFoundException snfe) {
            sendBlankError(message.getSession(), message.getId());
        } catch (Exception e) {
            sendError(message.getSession(), message.getId(), logMessages[2], e);
        } finally {
            message.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Subscribes to DispatchEvent so this handler sees each new management session.
        context.bind(DispatchEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return ResourceServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean acceptsService(Startable service) {
        return ResourceService.class.equals(service.getClass());
    }

    /**
     * A single-character input has its only character XORed with a fixed value, and any other
     * length is returned unchanged as a char array.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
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
                c ^= '1';
                break;
            case 1:
                c ^= '2';
                break;
            case 2:
                c ^= 't';
                break;
            case 3:
                c ^= 'W';
                break;
            default:
                c ^= '0';
            }
            p[i] = c;
        }
        return new String(p).intern();
    }

}
