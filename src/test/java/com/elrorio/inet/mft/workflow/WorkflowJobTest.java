package com.elrorio.inet.mft.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.monitor.MonitorsProvider;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowJobTest {

    // A trigger that keeps the events it is handed: the real trigger stops there, at
    // AbstractAction's class, whose log-action property name is a hidden (empty) string.
    private static final class SeenTrigger extends Trigger {
        final List seen = Collections.synchronizedList(new ArrayList());

        public void process(Event event) {
            seen.add(event);
        }
    }

    @Test
    void aFileDroppedInAMonitoredFolderReachesTheTriggersOfItsEvent(@TempDir File dir) throws Exception {
        final File watched = new File(dir, "in");
        watched.mkdirs();
        File before = new File(watched, "old.txt");
        Files.write(before.toPath(), "old".getBytes("UTF-8"));
        File dropped = new File(watched, "order.txt");

        CommonEventContext server = new CommonEventContext();
        new DirectoryMonitorFileAddedFactory(server);
        Domain domain = new Domain(server, "d", "");
        // as the domain's trigger registry asks for the relay of the trigger's event class
        SeenTrigger trigger = new SeenTrigger();
        new WorkflowEvent(domain.getEnclosedContext(), domain, DirectoryMonitorFileAddedEvent.class)
            .dispatch().getHandler().addTrigger(trigger);
        DirectoryMonitorService monitors = new DirectoryMonitorService(domain, new MonitorsProvider() {
            public DirectoryMonitor[] getMonitors() {
                return new DirectoryMonitor[] {
                    new DirectoryMonitor("m", watched.getAbsolutePath(), 50L, true, false, false, false, null, null, "ann") };
            }
        });
        domain.start();
        try {
            Thread.sleep(150);
            Files.write(dropped.toPath(), "42 crates".getBytes("UTF-8"));
            long end = System.currentTimeMillis() + 10000;
            while (trigger.seen.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(1, trigger.seen.size());
            DirectoryMonitorFileAddedEvent event = (DirectoryMonitorFileAddedEvent) trigger.seen.get(0);
            assertEquals(dropped.getAbsolutePath(), event.getFile());
            assertEquals("m", event.getMonitorName());
        } finally {
            domain.destroy();
            monitors.destroy();
        }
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

        assertEquals("/drop/order.txt.12.bak", new WorkflowResultEvent(server, String.class,
                "/drop/%name%.%size%.bak", context).dispatch().getResult());
        assertEquals("%unknown%-order.txt", new WorkflowResultEvent(server, String.class,
                "%unknown%-%name%", context).dispatch().getResult());
        assertEquals(Integer.valueOf(12), new WorkflowResultEvent(server, Integer.TYPE, "%size%", context).dispatch().getResult());
        assertEquals(Boolean.TRUE, new WorkflowResultEvent(server, Boolean.TYPE, "true", context).dispatch().getResult());
    }
}
