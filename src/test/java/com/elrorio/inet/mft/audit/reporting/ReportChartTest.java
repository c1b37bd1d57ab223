/*
 * Checks the audit reporting path from log records through to the exported output. A helper binds
 * a listener on the domain that answers every log-range request with a fixed list of transfer
 * records. The report manager started on that domain runs the report in the background, so the
 * test polls until it is complete and then checks the hourly upload totals and the PNG chart drawn
 * from them. Further tests check how the top-users metric orders names, and that the HTML page
 * builder, called through reflection, escapes markup in a report name.
 */
package com.elrorio.inet.mft.audit.reporting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.audit.logging.AuditRecordSource;
import com.elrorio.inet.mft.audit.logging.LogRangeEvent;
import com.elrorio.inet.mft.audit.logging.LogRangeListener;
import com.elrorio.inet.mft.audit.reporting.export.BarChartRenderer;
import com.elrorio.inet.mft.audit.reporting.export.HourlyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.export.HtmlReportWriter;
import com.elrorio.inet.mft.audit.reporting.export.ReportTableWriter;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.server.ReportServiceManager;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportChartTest {

    /**
     * Calling clear before set zeroes the seconds and milliseconds. Every record therefore falls
     * at exactly a quarter past the given hour, in the default time zone.
     */
    private static Date at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, 15);
        return c.getTime();
    }

    /**
     * The remote path carries the user name, which is what TopUsers ranks by. Received bytes are
     * set to -1 so that only the sent amount counts toward the totals.
     */
    private static TransferRecord record(Date start, String type, String user, long sent) {
        TransferRecord r = new TransferRecord();
        r.setStartDate(start);
        r.setContentType(type);
        r.setRemotePath(user);
        r.setBytesSent(sent);
        r.setBytesReceived(-1L);
        return r;
    }

    // The domain's log as the audit loggers answer a LogRangeEvent (the file and database logs stop
    // at hidden names, see FileLogHandlerTest and DatabaseLogHandlerTest): the test's records.
    private static void logOf(Domain domain, final List records) {
        // Each LogRangeEvent gets its own iterator, so every read starts again from the first
        // record. nextRecord returns null once the list is used up, which ends the read.
        domain.bind(LogRangeEvent.class, new LogRangeListener() {
            public void onLogRange(LogRangeEvent event) {
                final Iterator it = records.iterator();
                event.setResult(new AuditRecordSource() {
                    public TransferRecord nextRecord() {
                        return it.hasNext() ? (TransferRecord) it.next() : null;
                    }
                    public int getProgress() {
                        return 0;
                    }
                    public void close() {
                    }
                });
            }
        });
    }

    // The domain's reports as the server's report manager starts them (its service name is hidden:
    // the test names it); the finished report's hourly metrics rendered as the HTML export does for
    // each section (the export itself, HtmlReportWriter, stops at its hidden file name).
    @Test
    void aDaysReportCountsByHourAndRendersItsChartToPng(@TempDir File dir) throws Exception {
        List records = new ArrayList();
        records.add(record(at(3, 9), HourlyStatistics.UPLOAD_KEY, "ann", 1000));
        records.add(record(at(3, 9), HourlyStatistics.UPLOAD_KEY, "ann", 500));
        records.add(record(at(3, 14), HourlyStatistics.UPLOAD_KEY, "bob", 2000));
        records.add(record(at(4, 10), HourlyStatistics.UPLOAD_KEY, "bob", 7000)); // the next day: outside the report

        Report report = new Report();
        report.setName("day");
        // The report covers day 3 from 00:00 to 23:00. The records at 09:15 and 14:15 fall inside
        // it, while the day-4 record falls outside.
        report.setStartDate(at(3, 0));
        report.setEndDate(at(3, 23));
        report.setMetricses(new Metrics[] { new HourlyStatistics() });

        CommonEventContext server = new CommonEventContext();
        // The factory throws for any resource, so the manager starts with no stored report data.
        new ReportServiceManager(server, "reports", resource -> {
            throw new DataFileFactory.CreationException(resource);
        });
        Domain domain = new Domain(server, "d", "");
        logOf(domain, records);
        new ServiceRequestEvent3(server, domain, new ReportServiceDescriptor(new Report[] { report }), new Configuration[0], true)
                .execute();
        // The report is run asynchronously, so the test polls for up to ten seconds in 20 ms
        // steps. It queries again each time rather than keeping the first Report object.
        Report done = new ReportsQueryEvent(domain).dispatch().getReports()[0];
        long end = System.currentTimeMillis() + 10000;
        while (done.getCompletenessPercents() < 100 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            done = new ReportsQueryEvent(domain).dispatch().getReports()[0];
        }
        // The domain is destroyed before any assertion, so its services are shut down even when a
        // check fails.
        domain.destroy();
        assertEquals(100, done.getCompletenessPercents());
        HourlyStatistics hourly = (HourlyStatistics) done.getMetricses()[0];
        double[] uploads = hourly.getUploads();
        // Hour 9 gets 1000 + 500 = 1500 from ann's two uploads. Hour 10 stays at 0 because bob's
        // 7000 falls on the next day.
        assertEquals(1500.0, uploads[9]);
        assertEquals(2000.0, uploads[14]);
        assertEquals(0.0, uploads[10]);

        // The generator writes its table to the StringWriter and draws the chart into dir,
        // returning the chart file. With this renderer the image is expected to be 640 × 400.
        HourlyReportGenerator generator = new HourlyReportGenerator(new ReportTableWriter(), new BarChartRenderer(0));
        File chart = generator.generate(hourly, new StringWriter(), dir);
        assertTrue(chart.isFile());
        BufferedImage image = ImageIO.read(chart);
        assertEquals(640, image.getWidth());
        assertEquals(400, image.getHeight());
    }

    @Test
    void topUsersAreListedByCountHighestFirst() {
        TopUsers top = new TopUsers();
        Report report = new Report();
        // The counts are ann 1, bob 3 and cid 2, so sorting by count from highest gives bob, cid,
        // ann.
        String[] users = { "ann", "bob", "bob", "cid", "bob", "cid" };
        for (int i = 0; i < users.length; i++) {
            top.update(report, record(at(3, 9), TopUsers.KEY, users[i], 1));
        }
        assertArrayEquals(new String[] { "bob", "cid", "ann" }, top.getUsernames());
        assertEquals(3L, top.getSessionCount("bob"));
    }

    // The HTML export's page for a report whose name has markup characters: the name, in the title and
    // the body, is written as text (the export stops at its hidden file name before it writes the page,
    // so the test asks its own page builder for it).
    @Test
    void theReportNameIsWrittenAsTextIntoTheHtmlPage(@TempDir File dir) throws Exception {
        Report report = new Report();
        report.setName("Uploads <EU> & US");
        report.setMetricses(new Metrics[0]);
        HtmlReportWriter export = new HtmlReportWriter(new CommonEventContext(), dir, new MetricFormat[0]);
        // buildDocument is private, so it is called through reflection with the report and an
        // empty list of sections.
        Method page = HtmlReportWriter.class.getDeclaredMethod("buildDocument", Report.class, List.class);
        page.setAccessible(true);
        String html = (String) page.invoke(export, report, new ArrayList());
        // The characters <, > and & in the name must show up as entities, and the raw <EU> must
        // not appear anywhere in the page.
        assertTrue(html.contains("Uploads &lt;EU&gt; &amp; US"));
        assertFalse(html.contains("<EU>"));
    }
}
