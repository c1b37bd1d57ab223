/*
 * Finds a named audit report in the domain, runs it and writes the result as HTML into a
 * directory. execute does nothing when no directory is set. Otherwise it may clear the directory
 * first, then looks up the report by case-insensitive name through ReportsQueryEvent. It runs a
 * ReportTask and polls until it is done, then passes the snapshot to an HtmlReportWriter with the
 * shared METRIC_FORMATS. The formatters are built once when the class loads and are shared by all
 * instances, and execute is synchronized per instance.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.ReportTask;
import com.elrorio.inet.mft.audit.reporting.ReportsQueryEvent;
import com.elrorio.inet.mft.audit.reporting.export.BarChartRenderer;
import com.elrorio.inet.mft.audit.reporting.export.DailyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.export.GeneralStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.export.HourlyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.export.HtmlReportWriter;
import com.elrorio.inet.mft.audit.reporting.export.MonthlyStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.export.NullChartRenderer;
import com.elrorio.inet.mft.audit.reporting.export.ReportEvent;
import com.elrorio.inet.mft.audit.reporting.export.ReportSettings;
import com.elrorio.inet.mft.audit.reporting.export.ReportTableWriter;
import com.elrorio.inet.mft.audit.reporting.export.TopAttachmentsReceivedReport;
import com.elrorio.inet.mft.audit.reporting.export.TopAttachmentsSentReport;
import com.elrorio.inet.mft.audit.reporting.export.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopExternalDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopExternalUploadsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopHostsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopUploadsReport;
import com.elrorio.inet.mft.audit.reporting.export.TopUsersReport;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class RunReportAction extends AbstractAction {
    /**
     * Passed to the shared ReportTableWriter.
     */
    private static final String CSSCLASS;
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final ReportTableWriter TABLE_FORMAT;
    private static final ReportSettings CHART_FORMAT;
    /**
     * Thirteen formats share TABLE_FORMAT. Only the general statistics entry gets a
     * NullChartRenderer, and all the others share the single bar chart renderer.
     */
    private static final MetricFormat[] METRIC_FORMATS;
    
    static {
        CSSCLASS = decode(toChars(""));
        int i = 0;
        // Five message parts. Indexes 0 and 1 surround an unknown report name, 3 and 2 surround a
        // successful one, and 4 reports missing output.
        String[] keys = new String[5];
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        DECODED_STRINGS = keys;
        DESCRIPTION = decode(toChars(""));
        // Descriptors for the report name as plain text, the target directory and the clear flag,
        // followed by the log descriptor.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(toChars("")), 
                        true), 
                        new PropertyDescriptor(decode(toChars("")), false, 
                                new DirectoryField()), 
                                new PropertyDescriptor(decode(toChars("")), 
                                        false, new BooleanField(false)), 
                                        LOG_ACTION_DESCRIPTOR };         
        TABLE_FORMAT = new ReportTableWriter(null, CSSCLASS);
        CHART_FORMAT = new BarChartRenderer(0);
        METRIC_FORMATS = new MetricFormat[] { new GeneralStatisticsReport(TABLE_FORMAT, new NullChartRenderer()), 
                         new HourlyReportGenerator(TABLE_FORMAT, CHART_FORMAT), 
                         new DailyReportGenerator(TABLE_FORMAT, CHART_FORMAT), 
                         new MonthlyStatisticsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopUsersReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopHostsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopUploadsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopExternalUploadsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopDownloadsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopExternalDownloadsReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopAttachmentsSentReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopAttachmentsReceivedReport(TABLE_FORMAT, CHART_FORMAT), 
                         new TopErrorsReport(TABLE_FORMAT, CHART_FORMAT) };  
    }
    
    private String reportName;
    private String directory;
    private boolean clearDirectory;
    private static final String[] DECODED_STRINGS;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    public boolean getClearDirectory() {
        return clearDirectory;
    }

    public void setReportName(String reportName) {
        // The name is asserted before it is stored.
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    protected synchronized void execute() throws Exception {
        // Returns silently without setting resultMessage when the directory is null or invalid.
        if (!StringTools.isValidString(this.directory)) { return; }
        // Clearing runs before the report is written, so the new output is never removed by the
        // same run.
        prepareDirectory();
        Report report = buildReport();
        formatReport(report);
        this.resultMessage = (DECODED_STRINGS[3] + this.reportName + DECODED_STRINGS[2]);
    }


    private void prepareDirectory() {
        if (this.clearDirectory) {
            // Reached only when clearDirectory is true, so by default existing files stay in the
            // directory.
            FileTools.clearDirectory(new File(this.directory));
        }
    }

    private Report buildReport() throws Exception {
        int i = AbstractRemoteAction.branchFlag;
        // Throws before any task is created if no report matches the name.
        Report report = getReport();
        ReportTask task = new ReportTask(this.domain, report);
        // run is called on the current thread. The loop then checks isDone once every 1000 ms
        // until it reports completion.
        task.run();
        while (!task.isDone()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException exc) {
                if (i != 0) break;
            }
        }

        // The snapshot taken after completion is what gets formatted.
        return task.snapshot();
    }

    private Report getReport() throws Exception {
        int i = AbstractRemoteAction.branchFlag;
        // The first report whose name matches ignoring case is returned, so "daily" finds "Daily".
        // With an empty list, or no match, the loop ends and the exception below is thrown.
        Report[] reports = new ReportsQueryEvent(this.domain).dispatch()
                                                             .getReports();
        for (int j = 0; j < reports.length; j++) {
            Report report = reports[j];
            if (report.getName().equalsIgnoreCase(this.reportName)) {
                return report;
            }

            if (i != 0) break;
        }

        // The message includes the requested name, so a misspelled setting can be identified.
        throw new Exception(DECODED_STRINGS[0] + this.reportName + DECODED_STRINGS[1]);
    }


    private void formatReport(Report report) throws Exception {
        // Output goes into the configured directory and uses all thirteen shared metric formats.
        HtmlReportWriter writer = new HtmlReportWriter(this.domain, 
                new File(this.directory), METRIC_FORMATS);
        ReportEvent event = new ReportEvent(this.domain, report);
        writer.writeReport(event);
        // A null output file on the event after writeReport is treated as failure. The exception
        // stops execute before resultMessage is set.
        if (event.getOutputFile() == null) {
            throw new Exception(DECODED_STRINGS[4]);
        }
    }
    
    // First step of decoding an obfuscated string literal
    private static char[] toChars(String tmp) {
        char[] chars = tmp.toCharArray();
        // Only a one-character input is masked, and other lengths pass through to decode.
        if (chars.length == 1)
        {  chars[0]=(char)(chars[0]^(char)'\012');  }
        return chars;
    }
    
    // Second step: XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            int key;
            // The five keys repeat by index, so index 12 uses the third key because 12 % 5 = 2.
            switch (i % 5) {
                case 0: key = 111; break;
                case 1: key = 75; break;
                case 2: key = 120; break;
                case 3: key = 34; break;
                default: key = 10; break;
            }
            chars[i] = ((char) (key ^ chars[i]));
        }
        return new String(chars).intern();
    }
}
