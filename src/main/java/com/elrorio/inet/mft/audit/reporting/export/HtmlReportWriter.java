/*
 * Renders a report as one HTML page in a fixed output directory and hands each metrics section to
 * the MetricFormat registered for that metrics object's exact class. The constructor makes sure
 * the directory exists, indexes the formats by class and registers the instance as the ReportEvent
 * handler in the event context; destroy removes that registration. writeReport builds the whole
 * page in memory and writes it under a fixed file name. It then hands the event the page file and
 * the files the formats returned, or the exception if any step failed. A list is passed through
 * the build methods to collect the returned files.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HtmlReportWriter implements Destroyable, ReportEventHandler {
    private final EventContext eventContext;

    private final File outputDir;
    private final Logger logger;
    /**
     * Maps a metrics class to its format. When two formats name the same class, the later one in
     * the constructor array wins.
     */
    private final Map writersByMetrics;

    /**
     * Every report uses the same name, so each run overwrites the page the previous run left in
     * outputDir.
     */
    private static final String fileName = decodeString(decodeChars(""));

    private static final String METRICS_SECTION_FAILURE = decodeString(decodeChars(""));
    // Written after every metrics section.
    private static final String SECTION_SEPARATOR = decodeString(decodeChars(""));
    private static final String SOURCE_ID = decodeString(decodeChars(""));
    private static final String NOT_A_DIR = decodeString(decodeChars(""));

    private static final String OPENING = decodeString(decodeChars(""));
    private static final String CLOSING = decodeString(decodeChars(""));
    private static final String HEAD_OPENING = decodeString(decodeChars(""));
    private static final String HEAD_CLOSING = decodeString(decodeChars(""));
    private static final String TITLE_OPENING = decodeString(decodeChars(""));
    private static final String TITLE_MIDDLE = decodeString(decodeChars(""));
    private static final String BODY_OPENING = decodeString(decodeChars(""));
    private static final String BODY_CLOSING = decodeString(decodeChars(""));
    // Surround the report name inside the body.
    private static final String NAME_OPENING = decodeString(decodeChars(""));
    private static final String NAME_CLOSING = decodeString(decodeChars(""));
    // Parts of the document header, in output order.
    private static final String[] HEADER_LINES = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public HtmlReportWriter(EventContext eventContext, File outputDir, MetricFormat[] metricFormats) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // A path that already exists must be a directory. A missing one is created together with
        // its parents.
        Assert.isTrue(!outputDir.exists() || outputDir.isDirectory(), NOT_A_DIR);
        if(!outputDir.exists())   outputDir.mkdirs();
        this.outputDir = outputDir;

        this.writersByMetrics = new HashMap();
        for(int i=0; i<metricFormats.length; i++) {
            writersByMetrics.put(metricFormats[i].getMetricsClass(), metricFormats[i]);
        }

        logger = Logger.getLogger(SOURCE_ID);

        // Registered last, once every field has been set.
        eventContext.bind(ReportEvent.class, this);
    }

    /**
     * Opening the FileWriter creates or truncates the file before the page is built. An exception
     * from opening, building or writing goes to setFailure rather than propagating, and setOutput
     * runs only after the write has succeeded.
     */
    public void writeReport(ReportEvent reportEvent) {
        Report report = reportEvent.getReport();

        Writer writer = null;
        try {
            List files = new ArrayList();
            File file = new File(outputDir, fileName);
            writer = new FileWriter(file);
            writer.write(buildDocument(report, files));
            reportEvent.setOutput(file, (File[]) files.toArray(new File[files.size()]));
        } catch(Exception failure) {
            reportEvent.setFailure(failure);
        } finally {
            IOTools.close(writer);
        }
    }

    public void destroy() {
        eventContext.unbind(ReportEvent.class, this);
    }

    /**
     * The report name goes through an XMLWriter, and that writer's string form is appended twice:
     * once in the title and once in the body.
     */
    private String buildDocument(Report report, List files) {
        StringBuffer buffer = new StringBuffer();
        XMLWriter name = new XMLWriter(null);
        name.writeText(report.getName());
        buffer.append(OPENING);
        buffer.append(HEAD_OPENING);
        buffer.append(TITLE_OPENING).append(name).append(TITLE_MIDDLE);
        buffer.append(buildHeader());
        buffer.append(HEAD_CLOSING);
        buffer.append(BODY_OPENING);
        buffer.append(NAME_OPENING).append(name).append(NAME_CLOSING);
        // Sections appear in the order returned by report.getMetricses().
        buffer.append(buildMetricsSections(report.getMetricses(), files));
        buffer.append(BODY_CLOSING);
        buffer.append(CLOSING);
        return buffer.toString();
    }

    private String buildMetricsSections(Metrics[] metricses, List files) {
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<metricses.length; i++) {
            buffer.append(buildMetricsSection(metricses[i], files));
        }
        return buffer.toString();
    }

    /**
     * Each format writes into its own StringWriter. If a format throws midway, its partial markup
     * is discarded with that writer, the section is dropped and its file is not listed.
     */
    private String buildMetricsSection(Metrics metrics, List files) {
        MetricFormat format = findWriter(metrics);

        // No format registered for this metrics type: skip the section.
        if(format == null)   return "";

        StringWriter writer = new StringWriter();
        try {
            File file = format.generate(metrics, writer, outputDir);
            files.add(file);
            // The separator is added only after generate succeeds.
            writer.write(SECTION_SEPARATOR);
        } catch(Exception failure) {
            // The failure is logged as a warning and the remaining sections still render.
            logger.log(Level.WARNING, METRICS_SECTION_FAILURE, failure);
            return "";
        }

        return writer.toString();
    }

    private String buildHeader() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(HEADER_LINES[0]);
        buffer.append(HEADER_LINES[1]);
        buffer.append(HEADER_LINES[2]);
        buffer.append(HEADER_LINES[3]);
        buffer.append(HEADER_LINES[4]);
        buffer.append(HEADER_LINES[5]);
        buffer.append(HEADER_LINES[6]);
        return buffer.toString();
    }

    /**
     * Matches the exact class from getClass(), so a subclass of a registered metrics class finds
     * no format.
     */
    private MetricFormat findWriter(Metrics metrics) {
        return (MetricFormat) writersByMetrics.get(metrics.getClass());
    }
    // Restores the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before the positional pass.
        if(chars.length == 1)   chars[0] ^= 94;
        return chars;
    }
    private static String decodeString(char[] chars) {
        // Applies a positional XOR that cycles every five characters, then interns the result.
        for(int i=0, n=chars.length; i<n; i++)   chars[i] ^= (char)(i%5 == 0 ? 41 : i%5 == 1 ? 25 : i%5 == 2 ? 45 : i%5 == 3 ? 4 : 94);
        return new String(chars).intern();
    }

}
