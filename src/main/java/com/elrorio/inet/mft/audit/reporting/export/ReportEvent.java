/*
 * Carries a Report through the event handlers and collects the result. A handler records either
 * the output files or a failure, and either setter marks the event handled. dispatch runs the
 * handlers, each reached through accept, which calls writeReport, and then calls assertHandled.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class ReportEvent extends Event {

    private final Report report;

    private File outputFile;
    private File[] outputFiles;

    private Exception failure;

    public ReportEvent(EventContext context, Report report) {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public File[] getOutputFiles() {
        return outputFiles;
    }

    /**
     * output must not be null, but outputFiles is stored without a null check.
     */
    public void setOutput(File output, File[] outputFiles) {
        Assert.notNull(output);
        this.outputFile = output;
        this.outputFiles = outputFiles;

        setHandled();
    }

    public Exception getFailure() {
        return failure;
    }

    public void setFailure(Exception failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    public ReportEvent dispatch() throws HandleException {
        iterateHandlers();

        assertHandled();

        return this;
    }

    /**
     * Casts every handler to ReportEventHandler, so a handler that does not implement it causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReportEventHandler) handler).writeReport(this);
    }
}
