/*
 * Registers itself on the event context for InitApplicationRequest. When that request arrives, it
 * creates an HtmlReportWriter over a fixed output file and a fixed list of report generators. The
 * generators are built once, in static fields. They all share one ReportTableWriter, and every one
 * except the general statistics report shares one BarChartRenderer; that report gets a
 * NullChartRenderer instead. The module name and the file path come from unscramble when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.export.BarChartRenderer;
import com.elrorio.inet.mft.audit.reporting.export.DailyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.export.GeneralStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.export.HourlyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.export.HtmlReportWriter;
import com.elrorio.inet.mft.audit.reporting.export.MonthlyStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.export.NullChartRenderer;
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
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

import java.io.File;

public class AuditReportInitializer implements InitApplicationRequest.Handler {

//==================================================================================================
// CONSTANTS

    private static final String moduleName =
        unscramble(scramble(""));

    /**
     * A single table writer, built with the module name, is handed to all thirteen reports below,
     * so they all write through the same instance.
     */
    private static final ReportTableWriter reportFilter = new ReportTableWriter(null, moduleName);
    /**
     * Shared by twelve of the thirteen reports; only the general statistics report uses its own
     * NullChartRenderer.
     */
    private static final ReportSettings reportSource = new BarChartRenderer(0);

    private static final File outputFile = new File((
            unscramble(scramble(""))
    ));

    /**
     * The array order is the order passed to HtmlReportWriter. Because the array is static, the
     * same generator instances are reused for every InitApplicationRequest and every instance of
     * this class.
     */
    private static final MetricFormat[] reports = {
            new GeneralStatisticsReport(reportFilter, new NullChartRenderer()),
            new HourlyReportGenerator(reportFilter, reportSource),
            new DailyReportGenerator(reportFilter, reportSource),
            new MonthlyStatisticsReport(reportFilter, reportSource),
            new TopUsersReport(reportFilter, reportSource),
            new TopHostsReport(reportFilter, reportSource),
            new TopUploadsReport(reportFilter, reportSource),
            new TopExternalUploadsReport(reportFilter, reportSource),
            new TopDownloadsReport(reportFilter, reportSource),
            new TopExternalDownloadsReport(reportFilter, reportSource),
            new TopAttachmentsSentReport(reportFilter, reportSource),
            new TopAttachmentsReceivedReport(reportFilter, reportSource),
            new TopErrorsReport(reportFilter, reportSource),
        };

//==================================================================================================
// FIELDS

    private final EventContext eventContext;

//==================================================================================================
// CONSTRUCTORS

    public AuditReportInitializer(EventContext context) {
        // A null context fails here, before anything is bound.
        Assert.notNull(context);
        this.eventContext = context;
        // Binding in the constructor means handle can be reached through the context as soon as
        // the object exists; no separate registration step is needed.
        this.eventContext.bind(InitApplicationRequest.class, this);
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    public void handle(InitApplicationRequest request) {
        // The writer is not stored anywhere; whatever it does is driven from its constructor,
        // which receives the context, the output file and the shared report array.
        new HtmlReportWriter(eventContext, outputFile, reports);
    }
    /**
     * Changes the input only when it is exactly one character long; any other length is returned
     * as a plain char array, ready for unscramble.
     */
    private static char[] scramble(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5. Positions 0, 5 and 10
     * use the first key, positions 1, 6 and 11 use the second, and so on. The result is interned,
     * so equal strings share one instance.
     */
    private static String unscramble(char chars[]) {
        int i = 0; for (int j = chars.length; i < j; i++) {
            int r = i % 5;
            chars[i] ^= r == 0 ? 'i' : r == 1 ? 'x' : r == 2 ? '\r' : r == 3 ? '4' : '\u0020';
        }

        return (new String(chars)).intern();	}
}
