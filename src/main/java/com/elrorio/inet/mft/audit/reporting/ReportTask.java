/*
 * Runs one report as a task: it opens an audit record source for the report's date range, feeds
 * each accepted record into its own copy of the metrics, and tracks the source's progress.
 * Cancelling closes the source. When the task finishes, it sets progress to 100 and fires
 * ReportCompletedEvent. snapshot() turns the current state into a fresh Report for queries.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.audit.logging.AuditRecordSource;
import com.elrorio.inet.mft.audit.logging.EmptyLogReader;
import com.elrorio.inet.mft.audit.logging.LogReadException;
import com.elrorio.inet.mft.audit.logging.LogRangeEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReportTask extends AbstractTask {
    private static final int COMPLETE_PERCENT = 100;
    private final EventContext context;
    private final Report report;
    /**
     * The task's own clones, so updates never touch the Metrics held by the original report.
     */
    private Metrics[] metrics;
    private int completenessPercents;
    /**
     * Set only in execute; cancel and onDone close it when it is non-null.
     */
    private AuditRecordSource logReader;
    private Throwable error;
    private final Logger logger;
    private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ReportTask(final EventContext context, final Report report) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(report);
        this.report = report;
        // Starting from the report's progress lets the scheduler skip a report already at 100.
        completenessPercents = this.report.getCompletenessPercents();
        metrics = cloneMetrics(this.report.getMetricses());
        logger = Logger.getLogger(strings[0]);
    }

    /**
     * Returns a new Report with the task's progress, error text and metrics; setMetricses copies
     * only the array, so the snapshot shares Metrics objects with this task.
     */
    public Report snapshot() {
        final Report result = new Report(report);
        result.setCompletenessPercents(completenessPercents);
        if (error != null) {
            result.setErrorMessage(error.toString());
        }
        result.setMetricses(metrics);
        return result;
    }

    public String getName() {
        return report.getName();
    }

    public String getDescription() {
        return report.getDescription();
    }

    public Date getDate() {
        return report.getDate();
    }

    public Metrics[] getMetrics() {
        return cloneMetrics(metrics);
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public boolean isComplete() {
        return completenessPercents == ReportTask.COMPLETE_PERCENT;
    }

    public void cancel() {
        super.cancel();
        closeLogReader();
    }

    /**
     * Clears progress, error and counters so each run starts from zero.
     */
    protected void onStart() {
        completenessPercents = 0;
        error = null;
        resetMetrics();
    }

    // Reads records until the source is exhausted or the task is canceled.
    protected void execute() throws Exception {
        boolean bool = Report.debugFlag;
        logReader = openLogReader();
        // The canceled flag is checked before each record, so cancellation takes effect between
        // records.
        for (; canceled.isFalse(); ) {
            try {
                {
                    final TransferRecord record = logReader.nextRecord();
                    // A null record means the source is exhausted.
                    if (record == null)
                        return;
                    if (report.accepts(record)) {
                        updateMetrics(record);
                        // Progress moves only on accepted records, so filtered-out records leave
                        // the reported percentage unchanged.
                        completenessPercents = logReader.getProgress();
                    }
                }
            } catch (LogReadException e) {
                if (bool)
                    break;
            }
        }
    }

    protected AuditRecordSource openLogReader() {
        try {
            // Asks the context for a source covering the report's start and end dates; null bounds
            // pass through unchanged.
            return new LogRangeEvent(context, report.getStartDate(), report.getEndDate()).fire().getResult();
        } catch (HandleException e) {
            // With no handler for the range event, an empty source is used, so the task completes
            // with reset metrics.
            return new EmptyLogReader();
        }
    }

    protected void onError(Throwable error) {
        // Kept so snapshot can report the error text.
        this.error = error;
        logger.log(Level.WARNING, ReportTask.strings[1], error);
    }

    protected void onDone() {
        super.onDone();
        closeLogReader();
        // Set to 100 whether the run ended normally, by error or by cancellation.
        completenessPercents = 100;
        new ReportCompletedEvent(context, report).fire();
    }

    private void closeLogReader() {
        if (logReader == null) {
            return;
        }
        logReader.close();
    }

    private void resetMetrics() {
        boolean bool = Report.debugFlag;
        for (int i = 0; i < metrics.length; ++i) {
            metrics[i].reset();
            if (bool)
                break;
        }
    }

    private void updateMetrics(TransferRecord record) {
        boolean bool = Report.debugFlag;
        for (int i = 0; i < metrics.length; ++i) {
            metrics[i].update(report, record);
            if (bool)
                break;
        }
    }

    /**
     * Clones each Metrics element, unlike Report's shallow array copy.
     */
    private Metrics[] cloneMetrics(final Metrics[] metrics) {
        boolean bool = Report.debugFlag;
        final Metrics[] clone = new Metrics[metrics.length];
        for (int i = 0; i < clone.length; ++i) {
            clone[i] = ((Metrics) metrics[i].clone());
            if (bool)
                break;
        }
        return clone;
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            final char key;
            switch (i % 5) {
                case 0:
                    key = '0';
                    break;
                case 1:
                    key = 'M';
                    break;
                case 2:
                    key = 'f';
                    break;
                case 3:
                    key = '\021';
                    break;
                default:
                    key = 'T';
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
