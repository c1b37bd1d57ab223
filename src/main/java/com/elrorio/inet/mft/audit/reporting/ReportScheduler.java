/*
 * Runs reports for one domain on a single background thread. The constructor binds request, cancel
 * and query handlers on the domain and the destroy handler on the enclosing context, then queues
 * every report from the source. Tasks sit in a map keyed by report name; each method that touches
 * the map is synchronized on the scheduler. Queries return a snapshot copy of each task, not the
 * live report.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class ReportScheduler extends AbstractDomainService implements DomainListener, ReportRequestHandler, ReportCancelHandler,
        ReportsQueryHandler {
    /**
     * Reports from the source, kept only until submitInitialReports has queued them and then set
     * to null.
     */
    private Report[] reports;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Report name to ReportTask; names are unique because a duplicate request is ignored.
     */
    private final Map tasks = new HashMap();
    private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ReportScheduler(Domain domain, ReportSource reportSource) {
        super(domain);
        boolean bool = Report.debugFlag;
        reports = reportSource.getReports();
        Assert.notNull(reports);
        logger.log(Level.INFO, strings[1] + this.domain);
        // Handlers are bound before the initial reports are queued.
        bindEvents();
        submitInitialReports();
        if (Event.flagCount != 0)
            Report.debugFlag = !bool;
    }

    public void fillReports(final ReportCollection reportCollection) {
        // Not synchronized itself, but collectReports takes the scheduler's lock.
        reportCollection.setReports(collectReports());
    }

    public synchronized void handle(DomainDestroyedEvent event) {
        boolean bool = Report.debugFlag;
        // Destruction of any other domain is ignored.
        if (domain != event.getDomain()) {
            return;
        }
        // Every task is cancelled, but the entries stay in the map, so later queries still list
        // them.
        final Iterator iterator = tasks.values().iterator();
        for (; iterator.hasNext(); ) {
            final ReportTask task = (ReportTask) iterator.next();
            task.cancel();
            if (bool)
                break;
        }
    }

    public synchronized void onReportRequested(final ReportRequestEvent event) {
        final Report report = event.getReport();
        // A request for a name already present returns without setHandled, so the requester's
        // dispatch sees the event unhandled.
        if (tasks.containsKey(report.getName()))
            return;
        final ReportTask task = new ReportTask(domain, report);
        tasks.put(report.getName(), task);
        // A report already at 100 percent is stored but never queued, so queries still show it
        // with its existing metrics.
        if (!task.isComplete())
            executor.submit(task);
        event.setHandled();
    }

    public synchronized void onReportCancelled(ReportCancelEvent event) {
        // Removal happens before cancelling, so the report disappears from later queries.
        final ReportTask task = (ReportTask) tasks.remove(event.getReportName());
        if (task != null) {
            task.cancel();
        }
        // Marked handled even when no task had that name.
        event.setHandled();
    }

    public synchronized void onReportsQueried(final ReportsQueryEvent event) {
        event.setReports(collectReports());
    }

    public String toString() {
        return strings[0];
    }

    protected synchronized void bindEvents() {
        {
            super.bindEvents();
            domain.bind(ReportRequestEvent.class, this);
            domain.bind(ReportCancelEvent.class, this);
            domain.bind(ReportsQueryEvent.class, this);
            final EventContext ctx = domain.getEnclosedContext();
            if (ctx != null) {
                ctx.bind(DomainDestroyedEvent.class, this);
            }
        }
    }

    /**
     * Unbinds in the same event order as bindEvents, with super last, reversing the order in which
     * super was bound first.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(ReportRequestEvent.class, this);
        domain.unbind(ReportCancelEvent.class, this);
        domain.unbind(ReportsQueryEvent.class, this);
        final EventContext ctx = domain.getEnclosedContext();
        if (ctx != null) {
            ctx.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    private synchronized void submitInitialReports() {
        boolean bool = Report.debugFlag;
        if (reports == null) {
            return;
        }
        for (int i = 0; i < reports.length; ++i) {
            // Calls the handler directly instead of dispatching, so no handled check applies to
            // the initial reports.
            onReportRequested(new ReportRequestEvent(domain, reports[i]));
            if (bool)
                break;
        }
        reports = null;
    }

    /**
     * Builds one snapshot per task; order follows HashMap iteration and is unspecified.
     */
    private synchronized Report[] collectReports() {
        boolean bool = Report.debugFlag;
        final Collection taskValues = tasks.values();
        final List snapshots = new ArrayList();
        for (final Iterator iterator = taskValues.iterator(); iterator.hasNext(); ) {
            final ReportTask task = (ReportTask) iterator.next();
            snapshots.add(task.snapshot());
            if (bool)
                break;
        }
        // Reports still waiting to be queued are added unchanged.
        if (reports != null) {
            snapshots.addAll(Arrays.asList(reports));
        }
        return (Report[]) snapshots.toArray(new Report[snapshots.size()]);
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            final char key;
            switch (i % 5) {
                case 0:
                    key = '%';
                    break;
                case 1:
                    key = 'G';
                    break;
                case 2:
                    key = ']';
                    break;
                case 3:
                    key = '\r';
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
