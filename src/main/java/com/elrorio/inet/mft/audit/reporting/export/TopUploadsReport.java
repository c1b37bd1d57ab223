/*
 * Turns TopUploads metrics into a two-column table of filename and upload count, capped at 50
 * rows. It also turns them into chart data with one key per filename, capped at 5 keys. Both read
 * the filenames in the order getFilenames() returns them and look up each count by filename.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

public class TopUploadsReport extends AbstractReportGenerator {

    private static final String SUMMARY_FILENAME = decodeString(decodeChars(""));
    private static final String SUMMARY_COUNT = decodeString(decodeChars(""));

    /**
     * Example: 12 filenames give 12 summary rows and 5 chart keys, and 60 filenames stop the
     * summary at 50 rows.
     */
    private static final int MAX_ROWS = 50;
    private static final int MAX_CHART_ROWS = 5;

    public TopUploadsReport(ReportTableWriter reportTableWriter, ReportSettings reportSettings) {
        super(reportTableWriter, reportSettings);
    }

    public Class getMetricsClass() {
        return TopUploads.class;
    }

    @Override
    protected ReportContent createSummary(Metrics metrics) {
        checkMetrics(metrics);

        TopUploads topUploads = (TopUploads) metrics;

        String[] filenames = topUploads.getFilenames();
        // Takes the smaller of the filename count and the cap, so an empty array gives an empty
        // table.
        int rows = filenames.length < MAX_ROWS ? filenames.length : MAX_ROWS;
        Object[][] data = new Object[rows][];

        for(int i=0; i<rows; i++) {
            String filename = filenames[i];
            long count = topUploads.getFileCount(filename);
            data[i] = new Object[] { filename, new Long(count) };
        }

        String[] headers = new String[] { SUMMARY_FILENAME, SUMMARY_COUNT };

        // Receives the number of rows actually used, so the summary and the chart pass different
        // counts once there are more than 5 filenames.
        String name = nameWithIndex(metrics, rows);

        return new MetricsSummary(data, headers, name);
    }

    @Override
    protected ChartData createDataTable(Metrics metrics) {
        checkMetrics(metrics);

        TopUploads topUploads = (TopUploads) metrics;

        String[] filenames = topUploads.getFilenames();
        int rows = filenames.length < MAX_CHART_ROWS ? filenames.length : MAX_CHART_ROWS;

        String name = nameWithIndex(metrics, rows);

        ChartData table = new ChartData2(name, SUMMARY_FILENAME, SUMMARY_COUNT);

        for(int i=0; i<rows; i++) {
            String filename = filenames[i];
            long count = topUploads.getFileCount(filename);
            // One key per filename, each with a single value. A repeated filename would collect
            // both values under one key.
            table.addValue(filename, new Long(count));
        }
        return table;
    }

    // Restores the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)   chars[0] ^= 0xb;
        return chars;
    }
    private static String decodeString(char[] chars) {
        // XORs each character with a key picked by its position modulo 5.
        for(int i=0, n=chars.length; i<n; i++)   chars[i] ^= (char)(i%5 == 0 ? 5 : i%5 == 1 ? 24 : i%5 == 2 ? 54 : i%5 == 3 ? 99 : 11);
        return new String(chars).intern();
    }
}
