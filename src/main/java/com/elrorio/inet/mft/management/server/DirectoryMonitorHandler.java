/*
 * Serves directory-monitor management for a domain over two channels. The first is service
 * lifecycle events: building a DirectoryMonitorService from its descriptor, publishing its
 * monitors back into a fresh descriptor, and enforcing access denial. The second is session
 * messages that store, delete or list monitors. A DispatchEvent binds the three request message
 * types and their assemblers to each new session. Each message then runs a monitor command against
 * the domain named in it and answers with an ok, a blank error, a generic error or a
 * DirectoryMonitorsMsg. All handlers are synchronized on the instance, so events and messages are
 * processed one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DeleteMonitorCommand;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.monitor.GetDirectoryMonitorsCommand;
import com.elrorio.inet.mft.monitor.StoreMonitorCommand;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DirectoryMonitorHandler extends AbstractServiceHandler implements MessageHandler3, StoreMonitorMsg.Handler, DeleteMonitorMsg.Handler, GetDirectoryMonitorsMsg.Handler {

    /**
     * Registered on every dispatched session; the DirectoryMonitorsMsg assembler is the one for
     * the reply type sent by the list request.
     */
    protected final static ManagerMsgAssembler[] ASSEMBLERS = {
            new StoreMonitorMsg.Assembler(),
            new DeleteMonitorMsg.Assembler(),
            new GetDirectoryMonitorsMsg.Assembler(),
            new DirectoryMonitorsMsg.Assembler()
    };
    /**
     * Indexed by operation: 0 is logged when building the service fails, 1 is used for store, 2
     * for list and 3 for delete.
     */
    private static final String[] ERROR_MESSAGES = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * bindEvents runs here after the super constructor, so this handler receives DispatchEvent
     * from the moment it is constructed.
     */
    public DirectoryMonitorHandler(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    //Service Events
    public synchronized void onSet(ServiceRequestEvent3 event) {
        //if not directory monitor service start, skip it
        if (!isSupported(event.getDescriptor())) return;

        // A PermissionException from checkAccess becomes a PermissionDeniedResult without logging,
        // while any other throwable is logged and wrapped; in both cases no service is set on the
        // event.
        try {
            checkAccess(event, DirectoryMonitorService.class);
            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) event.getDescriptor();
            DirectoryMonitorService startable = new DirectoryMonitorService(event.getDomain(), descriptor);
            event.setService(startable);
        } catch(PermissionException pe) {
            event.setFailure(new PermissionDeniedResult());
        } catch(Throwable t) {
            logger2.log(Level.WARNING, ERROR_MESSAGES[0], t);
            event.setFailure(new ManagementException(t));
        }
    }

    /**
     * Only an exact DirectoryMonitorService target is answered; the fresh descriptor is filled by
     * publishMonitors before being attached, so other handlers see a complete descriptor.
     */
    public synchronized void onGet(ServiceRequestEvent2 event){
        //if not directory monitor service start, skip it
        if(!isMonitor(event.getTarget())) return;

        DirectoryMonitorService dm = (DirectoryMonitorService)event.getTarget();
        DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor();
        dm.publishMonitors(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, DirectoryMonitorServiceDescriptor.class, DirectoryMonitorService.class);
    }

    /**
     * Binds this handler for the three request messages on the dispatching session and registers
     * ASSEMBLERS on it.
     */
    public synchronized void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(StoreMonitorMsg.class, this);
        session.bind(DeleteMonitorMsg.class, this);
        session.bind(GetDirectoryMonitorsMsg.class, this);
        this.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * After the command succeeds the service is registered again for the domain before the ok is
     * sent. A missing domain service gets a blank error, and any other exception gets
     * ERROR_MESSAGES[1]. The message is marked handled in every case.
     */
    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());
            StoreMonitorCommand cmd = new StoreMonitorCommand(domain, msg.getMonitor());
            cmd.execute();
            this.registerService(domain, DirectoryMonitorService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), ERROR_MESSAGES[1], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Same flow as store, but it removes the monitor by name and reports other failures with
     * ERROR_MESSAGES[3].
     */
    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());
            DeleteMonitorCommand cmd = new DeleteMonitorCommand(domain, msg.getMonitorName());
            cmd.execute();
            this.registerService(domain, DirectoryMonitorService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), ERROR_MESSAGES[3], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Unlike store and delete, this sends the monitor list as a DirectoryMonitorsMsg instead of an
     * ok and does not register the service.
     */
    public synchronized void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());
            GetDirectoryMonitorsCommand cmd = new GetDirectoryMonitorsCommand(domain);
            DirectoryMonitor[] monitors = cmd.execute().getMonitors();
            DirectoryMonitorsMsg res = new DirectoryMonitorsMsg(msg.getSession(), msg.getId(), monitors);
            res.send();
        } catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), ERROR_MESSAGES[2], e);
        } finally {
            msg.setHandled();
        }
    }

    //event binding
    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The super bindings are kept, and DispatchEvent is added so handle(DispatchEvent) runs
        // for each new session.
        context.bind(DispatchEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of DirectoryMonitorServiceDescriptor is not
        // treated as supported.
        return DirectoryMonitorServiceDescriptor.class.equals(descriptor.getClass());
    }

    //helpers
    private boolean isMonitor(Startable service) {
        return DirectoryMonitorService.class.equals(service.getClass());
    }

    /**
     * Changes only a one-character input, XOR-ing that single char with a constant; empty and
     * longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 (for example, index 7
     * uses the key for case 2) and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
