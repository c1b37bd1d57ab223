/*
 * Manages statistics auditing services and answers statistics requests from management sessions.
 * onSet creates a StatisticsAuditor for the domain, onGet reports an empty
 * StatisticsServiceDescriptor for an existing auditor, and access requests go through
 * enforceDenial. For each dispatched session, this manager binds GetStatisticsMsg to itself and
 * registers the message assemblers. Each request then looks up the named domain, dispatches a
 * StatisticsEvent and sends the collected statistics back under the request's id.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.audit.StatisticsAuditor;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class StatisticsServiceManager extends AbstractServiceHandler implements
        MessageHandler3, GetStatisticsMsg.Handler {
    /**
     * Shared by every session, and filled once in the static initializer with assemblers for the
     * request and the reply messages.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS;

    public StatisticsServiceManager(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        bindEvents();
    }

    /**
     * The auditor is built from the domain alone, so no descriptor fields are read. Permission
     * failures become a PermissionDeniedResult, and other failures are logged and wrapped in a
     * ManagementException.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            checkAccess(event, StatisticsAuditor.class);
            event.setService(new StatisticsAuditor(event.getDomain()));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isAuditTransport(event.getTarget()))
            return;
        // A new descriptor is returned without reading anything from the auditor.
        event.setDescriptor(new StatisticsServiceDescriptor());
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        // Delegates to the shared enforceDenial with the descriptor and service classes this
        // manager owns.
        enforceDenial(request, StatisticsServiceDescriptor.class, StatisticsAuditor.class);
    }

    /**
     * Only binds and registers on the session that raised the event, so later GetStatisticsMsg
     * messages on that session reach handle(GetStatisticsMsg).
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(GetStatisticsMsg.class, this);
        registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * The reply carries the request's id. An unknown domain name gives a blank error, and any
     * other exception gives an error reply carrying the cause. The finally block marks the message
     * handled on every path, including a failed send.
     */
    public synchronized void handle(GetStatisticsMsg msg) {
        try {
            Domain transport = getByName(msg.getDomainName());
            StatisticsEvent access = new StatisticsEvent(transport).dispatch();
            new StatisticsMsg(msg.getSession(), msg.getId(), access.getStatistics()).send();
        } catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), messages[0], e);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The DispatchEvent binding is what hands each new session to handle(DispatchEvent).
        context.bind(DispatchEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // The match is on the exact class, so subclasses of the descriptor are not handled here.
        return StatisticsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isAuditTransport(Startable transport) {
        return (StatisticsAuditor.class.equals(transport.getClass()));
    }

    static {
        ASSEMBLERS = new ManagerMsgAssembler[]{new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler()};
    }

    private static final String[] messages = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 57;
        return chars;
    }

    /**
     * Changes each character by a five-value cycle chosen by index modulo 5, in place on the given
     * array, and interns the result.
     */
    private static String decodeString(char[] in) {
        int len = in.length;
        char[] out = in;
        for (int i = 0; i < len; i++) {
            out[i] ^= new int[]{1, 70, 80, 64, 57}[i % 5];
        }
        return new String(out).intern();
    }
}
