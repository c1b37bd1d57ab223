/*
 * Drives one report export. generate checks the target directory and the metrics type, picks a
 * unique image file name, and asks the subclass for chart data and a summary. It then writes three
 * things to the given Writer: the chart HTML from the ReportSettings renderer, a separator literal
 * and the table HTML from the ReportTableWriter. The returned File is the path the chart image is
 * saved to. Subclasses supply the metrics class and the two builders, while the file counter and
 * name matcher are static and so are shared by every instance.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractReportGenerator implements MetricFormat {
    private static final String[] literals =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
            };

    /**
     * One Matcher is reused for every file name, and reset rebinds it to the new input before each
     * replaceAll.
     */
    private static final Matcher invalidCharMatcher = Pattern.compile(decode(toChars(""))).matcher("");
    /**
     * Increases by one for each generated name, so two reports with the same name still get
     * different files, for example suffixes 0 and 1. It lives only in memory and starts again at 0
     * each time the class is loaded.
     */
    private static long fileCounter = 0L;

    protected ReportTableWriter summaryRenderer;
    protected ReportSettings chartWriter;
    public static int controlFlag;

    protected AbstractReportGenerator(ReportTableWriter summaryRenderer, ReportSettings writer) {
        Assert.notNull(summaryRenderer);
        Assert.notNull(writer);

        this.summaryRenderer = summaryRenderer;
        this.chartWriter = writer;
    }

    protected abstract ReportContent createSummary(Metrics metrics);
    
    protected abstract ChartData createDataTable(Metrics metrics);

    /**
     * Writes chart markup, the separator and summary markup in that order, then flushes the writer
     * but does not close it, so the caller still owns it. dest must be an existing directory, and
     * both checks run before anything is built or rendered.
     */
    public File generate(Metrics metrics, Writer writer, File dest) throws IOException {
        Assert.isTrue(dest.isDirectory(), literals[2]);

        checkMetrics(metrics);

        // The name is fixed before rendering because renderHtml saves the image to this path and
        // puts its file name into the HTML.
        File target = new File(dest, uniqueFileName(metrics));

        ChartData dataTable = createDataTable(metrics);
        ReportContent summary = createSummary(metrics);
        
        writer.write(chartWriter.renderHtml(dataTable, target));
        writer.write(literals[3]);
        writer.write(summaryRenderer.render(summary));
        writer.flush();

        return target;
    }

    /**
     * Tests the exact runtime class with getClass() rather than an instanceof check.
     */
    protected void checkMetrics(Metrics metrics) {
        Assert.areEqual(metrics.getClass(), getMetricsClass(), literals[1]);
    }

    protected String getMetricsName(Metrics metrics) {
        return metrics.getName();
    }

    /**
     * Concatenates the metrics name, a separator literal and the index; for index 3 the result
     * ends with the separator followed by 3.
     */
    protected String nameWithIndex(Metrics metrics, int index) {
        return getMetricsName(metrics) + literals[0] + index + "";
    }

    /**
     * Removes every match of the invalid-character pattern from the metrics name, then appends the
     * next counter value and the renderer's extension; with the counter at 7, the result is the
     * cleaned name, then 7, then the extension.
     */
    protected synchronized String uniqueFileName(Metrics metrics) {
        String base = invalidCharMatcher.reset(metrics.getName()).replaceAll("");
        base += Long.toString(fileCounter++);
        return base + chartWriter.getExtension();
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    /**
     * Applies the same in-place XOR over a five-key cycle, using this class's own keys, and
     * interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
