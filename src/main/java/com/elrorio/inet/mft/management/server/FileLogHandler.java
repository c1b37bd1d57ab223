/*
 * Turns a FileLogServiceDescriptor into a running audit FileLogHandler for a domain, answers the
 * other management events about it, and serves GetLogMsg requests for a domain's last log lines.
 * On each DispatchEvent it binds itself to the session and registers the two message assemblers.
 * onSet builds logs and records their descriptors in a weak map that onGet reads back.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.audit.logging.AuditLogFormatter;
import com.elrorio.inet.mft.audit.logging.LogFileNameEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Starts the file audit log of a domain from its {@link FileLogServiceDescriptor} and describes the running one.
 */
public class FileLogHandler extends AbstractServiceHandler implements LogServiceClassesHandler, ConfigRequestHandler,
        ConfigurationListEventHandler, SaveConfigurationsHandler, MessageHandler3, GetLogMsg.Handler {

    /**
     * Shared by every session: the assemblers for the request and reply messages of the log tail.
     */
    private static final ManagerMsgAssembler[] assemblers = {new GetLogMsg.Assembler(), new LogMsg.Assembler()};
    private final Map<Startable, FileLogServiceDescriptor> descriptors = new WeakHashMap<>();

    public FileLogHandler(EventContext context, String serviceName, DataFileFactory dataFileFactory) {
        super(context, serviceName, dataFileFactory);
        bindEvents();
        context.bind(LogServiceClassesEvent.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationListEvent.class, this);
        context.bind(SaveConfigurationsEvent.class, this);
        context.bind(DispatchEvent.class, this);
    }

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        // Each new session gets this handler for GetLogMsg and the assemblers that read and write
        // GetLogMsg and LogMsg.
        session.bind(GetLogMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /** The domain's last lines: the tail of its log (LogFileNameEvent, which the domain's log answers). */
    public void handle(GetLogMsg msg) {
        try {
            LogFileNameEvent tail = new LogFileNameEvent(getByName(msg.getDomainName()), msg.getLines()).fire();
            // The reply goes back on the session that asked, under the request's id, and carries
            // the file name that the tail event returned.
            new LogMsg(msg.getSession(), msg.getId(), tail.getFileName()).send();
        } catch (Exception e) {
            // Any failure is sent back to the requester as an error rather than thrown.
            sendError(msg, serviceName, e);
        } finally {
            // In finally, so the message counts as handled whether the reply or the error was
            // sent.
            msg.setHandled();
        }
    }

    /** The domain's log service is one of the log managers' (DomainManager replaces it, DeniedClassChecker keeps it single). */
    public void addLogServiceClass(LogServiceClassesEvent event) {
        // Fully qualified because this class has the same simple name as the audit log class.
        event.addClass(com.elrorio.inet.mft.audit.logging.FileLogHandler.class);
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // Only descriptors of exactly FileLogServiceDescriptor are handled; others are left to
        // other handlers.
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            checkAccess(event, com.elrorio.inet.mft.audit.logging.FileLogHandler.class);
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) event.getDescriptor();
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(event, LogConfiguration.class, new LogConfiguration());
            // The audit log writes through a FileAuditLog built from the configuration, an
            // AuditLogFormatter and the descriptor.
            com.elrorio.inet.mft.audit.logging.FileLogHandler log = new com.elrorio.inet.mft.audit.logging.FileLogHandler(
                    event.getDomain(), FileAuditLog.create(configuration, new AuditLogFormatter(), descriptor));
            descriptors.put(log, new FileLogServiceDescriptor(descriptor));
            event.setService(log);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, serviceName, e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        Startable target = event.getTarget();
        if (!com.elrorio.inet.mft.audit.logging.FileLogHandler.class.equals(target.getClass()))
            return;
        FileLogServiceDescriptor descriptor = descriptors.get(target);
        // A log that onSet did not record, for example one built elsewhere, is described with only
        // the directory read from the running log.
        if (descriptor == null) {
            descriptor = new FileLogServiceDescriptor();
            descriptor.setDirectory(((com.elrorio.inet.mft.audit.logging.FileLogHandler) target).getDirectory());
        }
        // The event gets a new descriptor built from the recorded one, not the map's own object.
        event.setDescriptor(new FileLogServiceDescriptor(descriptor));
    }

    public synchronized void onConfigRequest(ConfigurationEvent event) {
        event.addConfiguration(new LogConfiguration());
    }

    public synchronized void onEvent(ConfigurationListEvent event) {
        event.addConfiguration(loadConfiguration(event.getDomain(), new LogConfiguration()));
    }

    public synchronized void handleEvent(SaveConfigurationsEvent event) {
        applyConfiguration(event, LogConfiguration.class);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        enforceDenial(request, FileLogServiceDescriptor.class, com.elrorio.inet.mft.audit.logging.FileLogHandler.class);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return FileLogServiceDescriptor.class.equals(descriptor.getClass());
    }
}
