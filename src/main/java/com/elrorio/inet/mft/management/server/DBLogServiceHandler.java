/*
 * Turns a DBLogServiceDescriptor into a running DatabaseLogHandler for a domain and answers the
 * other management events about it. onSet builds the log from the descriptor and the domain's
 * LogConfiguration and records the descriptor under the log in a weak map, which onGet reads back
 * to describe a running log. The remaining callbacks contribute the log class and the default,
 * stored and saved log configurations, and pass access requests to enforceDenial.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.audit.logging.DataSourceSettings;
import com.elrorio.inet.mft.audit.logging.DatabaseLogHandler;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Starts the database audit log of a domain from its {@link DBLogServiceDescriptor} and describes the running one.
 * The server stores the records on a thread of their own (asynchronous); a one-shot run stores each on the caller's.
 */
public class DBLogServiceHandler extends AbstractServiceHandler implements LogServiceClassesHandler, ConfigRequestHandler,
        ConfigurationListEventHandler, SaveConfigurationsHandler {

    /**
     * Chooses the executor that Settings hands the log: a single background thread when true, the
     * calling thread when false.
     */
    private final boolean asynchronous;
    /**
     * Keyed by the log object itself; a WeakHashMap drops an entry once its log is no longer
     * strongly reachable, so discarded logs do not pile up here.
     */
    private final Map<Startable, DBLogServiceDescriptor> descriptors = new WeakHashMap<>();

    public DBLogServiceHandler(EventContext context, String serviceName, DataFileFactory dataFileFactory, boolean asynchronous) {
        super(context, serviceName, dataFileFactory);
        this.asynchronous = asynchronous;
        // The base bindings come first; the four binds after it add the events this handler
        // answers on top of them.
        bindEvents();
        context.bind(LogServiceClassesEvent.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationListEvent.class, this);
        context.bind(SaveConfigurationsEvent.class, this);
    }

    /** The domain's log service is one of the log managers' (DomainManager replaces it, DeniedClassChecker keeps it single). */
    public void addLogServiceClass(LogServiceClassesEvent event) {
        event.addClass(DatabaseLogHandler.class);
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        // A descriptor of any other class, subclasses included, is left for another handler to
        // answer.
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            // A PermissionException raised here is answered with a PermissionDeniedResult rather
            // than logged.
            checkAccess(event, DatabaseLogHandler.class);
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) event.getDescriptor();
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(event, LogConfiguration.class, new LogConfiguration());
            DatabaseLogHandler log = new DatabaseLogHandler(event.getDomain(), new Settings(descriptor, configuration));
            // Stored so that onGet can later describe this log with the settings it was built
            // from.
            descriptors.put(log, new DBLogServiceDescriptor(descriptor));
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
        // Exact class match: only DatabaseLogHandler instances themselves are described here.
        if (!DatabaseLogHandler.class.equals(target.getClass()))
            return;
        DBLogServiceDescriptor descriptor = descriptors.get(target);
        // A log that onSet did not record, for example one built elsewhere, is described by an
        // empty default descriptor.
        event.setDescriptor(descriptor != null ? new DBLogServiceDescriptor(descriptor) : new DBLogServiceDescriptor());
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
        enforceDenial(request, DBLogServiceDescriptor.class, DatabaseLogHandler.class);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return DBLogServiceDescriptor.class.equals(descriptor.getClass());
    }

    private final class Settings implements DataSourceSettings {

        private final DBLogServiceDescriptor descriptor;
        private final LogConfiguration configuration;

        Settings(DBLogServiceDescriptor descriptor, LogConfiguration configuration) {
            this.descriptor = descriptor;
            this.configuration = configuration;
        }

        public boolean getOptions() {
            // A null configuration counts as not verbose.
            return configuration != null && configuration.getVerbose();
        }

        public String getUri() {
            return descriptor.getUrl();
        }

        public String getUsername() {
            return descriptor.getUsername();
        }

        public String getPassword() {
            return descriptor.getPassword();
        }

        public TaskExecutor getTaskExecutor() {
            // A new executor is built on each call rather than shared between calls.
            return asynchronous ? new SingleThreadedExecutor(true) : new SameThreadExecutor();
        }
    }
}
