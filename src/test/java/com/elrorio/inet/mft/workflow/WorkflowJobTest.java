/*
 * Drives a directory-monitor file event through the server's workflow chain and checks the
 * class-loading failure it ends in, both when the event service is built and when the trigger
 * runs. It also checks that the reverse-proxy deleted relay forwards only deletions, and that
 * action parameters are filled from context variables and converted to the requested type. The
 * first test registers its handlers on one CommonEventContext, builds the services through
 * service(), and attaches the trigger directly to the handler that WorkflowEvent returns. It then
 * watches the root logger for the trigger's failure.
 */
package com.elrorio.inet.mft.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.DirectoryMonitorHandler;
import com.elrorio.inet.mft.management.server.EventServiceManager;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowJobTest {

    // The chain as the server joins it: the domain's services come from the server's managers
    // (their service names are hidden strings: the test names them), the monitor's event reaches
    // the trigger through its relay. It stops at AbstractAction, whose log-action property name is
    // a hidden (empty) string that PropertyDescriptor refuses: the trigger registry can't be made
    // (it reads AbstractAction's counter), and a trigger handed to the relay as the registry would
    // stops the same way while building its condition's variables (ContextBuilder).
    @Test
    void aFileDroppedInAMonitoredFolderReachesItsTriggerWhichStopsAtTheActionClass(@TempDir File dir) throws Exception {
        final File watched = new File(dir, "in");
        watched.mkdirs();
        Files.write(new File(watched, "old.txt").toPath(), "old".getBytes("UTF-8"));

        CommonEventContext server = new CommonEventContext();
        // Every call throws a CreationException naming the requested resource, so neither manager
        // below is ever handed a data file.
        DataFileFactory noFiles = resource -> {
            throw new DataFileFactory.CreationException(resource);
        };
        new DirectoryMonitorHandler(server, "monitors", noFiles);
        new EventServiceManager(server, "events", noFiles);
        new ActionRequestHandler(server);
        new StringVariableResolver(server);
        new DirectoryMonitorFileAddedFactory(server);
        Domain domain = new Domain(server, "d", "");

        Trigger trigger = new Trigger();
        trigger.setName("orders");
        trigger.setEventClass(DirectoryMonitorFileAddedEvent.class);
        // The condition holds when the event's Name variable does not match .*\.tmp: "order.txt"
        // passes, "order.tmp" would not.
        trigger.setExpression(new BinaryExpression(new VariableExpression("Name"), new StringNotMatchOperator(),
                new ConstantExpression(".*\\.tmp")));
        ActionContext copy = new ActionContext();
        copy.setActionClass(CopyFileAction.class);
        // %File% is a placeholder filled from the event's variables when the parameters are
        // resolved, as the last test shows for %name%.
        copy.setParameter("File", "%File%");
        copy.setParameter("DestinationDirectory", new File(dir, "out").getAbsolutePath());
        trigger.setContexts(new ActionContext[] { copy });

        DirectoryMonitor monitor = new DirectoryMonitor("m", watched.getAbsolutePath(), 50L, true, false, false, false, null, null, "ann");
        Startable monitors = service(server, domain, new DirectoryMonitorServiceDescriptor(new DirectoryMonitor[] { monitor }))
                .execute().getService();
        assertInstanceOf(DirectoryMonitorService.class, monitors);
        // Building the event service with this trigger throws a ManagementException from execute;
        // its cause is the load failure checked on the next line.
        ManagementException stop = assertThrows(ManagementException.class,
                () -> service(server, domain, new EventServiceDescriptor(new Trigger[] { trigger })).execute());
        assertHiddenPropertyNameStop(stop.getCause());

        // Because the event service was refused, the trigger is added directly to the handler that
        // a WorkflowEvent for the monitor's event class returns, so a file event can still reach
        // it.
        new WorkflowEvent(server, domain, DirectoryMonitorFileAddedEvent.class).dispatch().getHandler().addTrigger(trigger);
        // Synchronized because records may be published from a thread other than the test's, which
        // polls this list.
        final List<LogRecord> warnings = Collections.synchronizedList(new ArrayList<>());
        Handler seen = new Handler() {
            public void publish(LogRecord record) {
                if (record.getThrown() != null && record.getLoggerName() == null) { // the trigger's anonymous logger
                    warnings.add(record);
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // Attached to the root logger so that records from loggers with no name, whose parent is
        // the root, also reach it.
        Logger.getLogger("").addHandler(seen);
        domain.start();
        try {
            Thread.sleep(150);
            Files.write(new File(watched, "order.txt").toPath(), "42 crates".getBytes("UTF-8"));
            // Polls every 50 ms for up to 10 seconds; the loop stops as soon as one warning has
            // been seen.
            long end = System.currentTimeMillis() + 10000;
            while (warnings.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The extra 300 ms gives a second, unexpected warning time to arrive, so a trigger
            // that ran twice would fail the size check.
            Thread.sleep(300);
            assertEquals(1, warnings.size());
            assertHiddenPropertyNameStop(warnings.get(0).getThrown());
            // The copy never ran, so the destination folder named in the action's parameters was
            // never created.
            assertFalse(new File(dir, "out").exists());
        } finally {
            // Removed in finally so that the root logger stops feeding this list after the test,
            // whether it passed or failed.
            Logger.getLogger("").removeHandler(seen);
            domain.destroy();
            ((DirectoryMonitorService) monitors).destroy();
        }
    }

    /**
     * Returns the request without executing it, so each caller decides whether execute runs inside
     * assertThrows.
     */
    private static ServiceRequestEvent3 service(CommonEventContext server, Domain domain, ServiceDescriptor descriptor) {
        // as the domain loads its services
        return new ServiceRequestEvent3(server, domain, descriptor, new Configuration[0], true);
    }

    // AbstractAction's class fails to load: the first time with the refusal itself, then as a class
    // that could not be initialized, naming it
    private static void assertHiddenPropertyNameStop(Throwable stop) {
        // A NoClassDefFoundError from a later use of the class is unwrapped to its cause; the
        // first failure arrives as the ExceptionInInitializerError itself.
        Throwable load = stop instanceof NoClassDefFoundError ? stop.getCause() : stop;
        assertInstanceOf(ExceptionInInitializerError.class, load);
        // The first error carries the IllegalArgumentException as its cause, while the later one
        // names that exception only in its message, so either form passes.
        assertTrue(load.getCause() instanceof IllegalArgumentException
                || load.getMessage().startsWith("Exception " + IllegalArgumentException.class.getName()), load.toString());
    }

    // the relay of the reverse-proxy deleted triggers takes a WebDAV proxy's deletion, not its update
    @Test
    void aWebDavProxysDeletionReachesTheDeletedTriggersAndItsUpdateDoesNot() {
        Domain domain = new Domain(new CommonEventContext(), "d", "");
        final List seen = new ArrayList();
        // fireEvent is overridden to record each forwarded event instead of passing it on, so the
        // list shows exactly what the relay forwarded.
        ReverseProxyDeletedHandler relay = new ReverseProxyDeletedHandler(domain) {
            protected void fireEvent(Event event) {
                seen.add(event);
            }
        };
        WebDavResourceDescriptor proxy = new WebDavResourceDescriptor();
        new WebDavReverseProxyUpdatedEvent(domain, proxy).fire();
        WebDavReverseProxyDeletedEvent deleted = new WebDavReverseProxyDeletedEvent(domain, proxy);
        deleted.fire();
        // Only the deletion event object is present: the update fired before it was not forwarded.
        assertEquals(Collections.singletonList(deleted), seen);
        relay.destroy();
    }

    @Test
    void actionParametersTakeTheEventsVariablesAndTheSettersType() {
        CommonEventContext server = new CommonEventContext();
        new StringVariableResolver(server);
        new IntegerVariableResolver(server);
        new LongVariableResolver(server);
        new BooleanVariableResolver(server);
        Context context = new Context();
        context.addVariable(new Variable("name", "order.txt"));
        context.addVariable(new Variable("size", Long.valueOf(12)));

        // %name% becomes order.txt and %size% becomes 12, giving /drop/order.txt.12.bak.
        assertEquals("/drop/order.txt.12.bak", new WorkflowResultEvent(server, String.class,
                "/drop/%name%.%size%.bak", context).dispatch().getResult());
        // A placeholder that names no variable in the context stays as written, while the known
        // ones are still replaced.
        assertEquals("%unknown%-order.txt", new WorkflowResultEvent(server, String.class,
                "%unknown%-%name%", context).dispatch().getResult());
        // The Long variable size comes back as Integer 12 because the requested type is int.
        assertEquals(Integer.valueOf(12), new WorkflowResultEvent(server, Integer.TYPE, "%size%", context).dispatch().getResult());
        assertEquals(Boolean.TRUE, new WorkflowResultEvent(server, Boolean.TYPE, "true", context).dispatch().getResult());
    }
}
