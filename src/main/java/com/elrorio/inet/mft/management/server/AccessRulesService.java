/*
 * Handles IP access rules for domains, both as a managed service and through session messages. The
 * constructor binds this handler to ServiceMessageEvent and DispatchEvent, in addition to whatever
 * bindEvents in the superclass binds. On each DispatchEvent it binds the get and set rule messages
 * on the session and registers their assemblers. For service requests, onGet reports the current
 * rules of an IPAccessController, onSet builds a new controller from a descriptor, and an
 * IPBlockedEvent re-registers the controller for the domain it names. Each public handler is
 * synchronized on the instance, so no two of them run at the same time on one service.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.AccessRulesEvent;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.inet.mft.security.RulesQueryEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccessRulesService extends AbstractServiceHandler implements ServiceEventHandler4, IPBlockedListener, MessageHandler3, GetAccessRulesMsg.Handler, SetAccessRulesMsg.Handler {
    private static final String[] strings;

    public AccessRulesService(EventContext context, String id, DataFileFactory factory) {
        super(context, id, factory);
        // The bindings are made here, so events only reach this service once construction is
        // complete.
        this.bindEvents();
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        // The denial check is delegated to the superclass, limited to IPAccessServiceDescriptor
        // and IPAccessController.
        this.enforceDenial(event, IPAccessServiceDescriptor.class, IPAccessController.class);
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        // Targets of any other class are ignored, which leaves the descriptor to some other
        // handler.
        if(this.isAccessService(event.getTarget())) {
            IPAccessController service = (IPAccessController)event.getTarget();
            event.setDescriptor(new IPAccessServiceDescriptor(service.getRules()));
        }
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // Descriptors that are not exactly IPAccessServiceDescriptor skip the whole block, and the
        // event is left unchanged.
        if(this.isSupported(event.getDescriptor())) {
            // Both the labeled break after a permission failure and the return after the try leave
            // the method, so the label only names the permission-failure exit.
            checked: {
                try {
                    this.checkAccess(event, IPAccessController.class);
                    IPAccessServiceDescriptor sd = (IPAccessServiceDescriptor)event.getDescriptor();
                    event.setService(new IPAccessController(event.getDomain(), sd.getRules()));
                } catch (PermissionException e) {
                    // A permission failure yields PermissionDeniedResult without logging. Any
                    // other Throwable is logged and then wrapped in ManagementException.
                    event.setFailure(new PermissionDeniedResult());
                    break checked;
                } catch (Throwable e) {
                    logger2.log(Level.WARNING, strings[2], e);
                    event.setFailure(new ManagementException(e));
                }

                return;
            }
        }

    }

    public synchronized void handle(ServiceMessageEvent event) {
        // Each service message gets this service bound for IPBlockedEvent, which routes block
        // notifications to onIPBlocked.
        event.getMessage().bind(IPBlockedEvent.class, this);
    }

    public synchronized void onIPBlocked(IPBlockedEvent event) {
        try {
            this.registerService(event.getDomain(), IPAccessController.class);
        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed registration does not propagate back
            // into the code that raised the IPBlockedEvent.
            logger2.log(Level.WARNING, strings[0], e);
        }

    }

    public synchronized void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(GetAccessRulesMsg.class, this);
        session.bind(SetAccessRulesMsg.class, this);
        // Assemblers are registered on the same session that the two message bindings target, so
        // that session can encode and decode the rule messages.
        this.registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetAccessRulesMsg event) {
        try {
            Domain e = this.getByName(event.getDomainName());
            RulesQueryEvent query = new RulesQueryEvent(e);
            // The rules come from a RulesQueryEvent fired for the resolved domain, not from a
            // stored field.
            IPAccessRule[] rules = query.fire().getRules();
            (new AccessRulesMsg(event.getSession(), event.getId(), rules)).send();
        } catch (ServiceNotFoundException notFound) {
            // An unknown domain name produces a blank error reply, while other failures send an
            // error carrying a decoded message and the exception.
            this.sendBlankError(event.getSession(), event.getId());
        } catch (Exception ex) {
            this.sendError(event.getSession(), event.getId(), strings[1], ex);
        } finally {
            // setHandled runs in finally, so the message is marked handled on success, on a
            // missing domain and on any other error.
            event.setHandled();
        }

    }

    public synchronized void handle(SetAccessRulesMsg event) {
        try {
            Domain e = this.getByName(event.getDomainName());
            (new AccessRulesEvent(e, event.getRules())).dispatch();
            this.registerService(e, IPAccessController.class);
            this.sendOk(event.getSession(), event.getId());
        } catch (ServiceNotFoundException notFound) {
            this.sendBlankError(event.getSession(), event.getId());
        } catch (Exception ex) {
            this.sendError(event.getSession(), event.getId(), strings[3], ex);
        } finally {
            event.setHandled();
        }

    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        this.context.bind(ServiceMessageEvent.class, this);
        this.context.bind(DispatchEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // The test uses exact class equality, so a subclass of IPAccessServiceDescriptor is not
        // supported.
        return IPAccessServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isAccessService(Startable service) {
        return IPAccessController.class.equals(service.getClass());
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            byte key;
            // Keys 32, 20, 24 and 15 apply to positions 0 to 3 of each group of five, and 36
            // applies to the fifth.
            switch(i % 5) {
            case 0:
                key = 32;
                break;
            case 1:
                key = 20;
                break;
            case 2:
                key = 24;
                break;
            case 3:
                key = 15;
                break;
            default:
                key = 36;
            }

            target[index] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // A one-character input is XORed with 36 first, then with 32 by decodeString at position
        // 0.
        if(length == 1) {
            chars[0] ^= 36;
        }

        return chars;
    }

    /**
     * The three assemblers cover the get request, the rules reply and the set request, and every
     * dispatched session receives the same array.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{new GetAccessRulesMsg.Assembler(), new AccessRulesMsg.Assembler(), new SetAccessRulesMsg.Assembler()};

    static {
        strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }
}
