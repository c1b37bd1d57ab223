/*
 * Turns TopHosts metrics into a two-column table of host and session count, capped at 50 rows. It
 * also turns them into chart data with one key per host, capped at 5 keys. Both read the hosts in
 * the order getHosts() returns them and look up each session count by host.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsReport extends AbstractReportGenerator {

    private static final String SUMMARY_HOST = decodeString(decodeChars(""));
    private static final String SUMMARY_COUNT = decodeString(decodeChars(""));

    /**
     * Example: 3 hosts give 3 summary rows and 3 chart keys, and 70 hosts give 50 rows and 5 keys.
     */
    private static final int MAX_ROWS = 50;
    private static final int MAX_CHART_ROWS = 5;

    public TopHostsReport(ReportTableWriter reportTableWriter, ReportSettings reportSettings) {
        super(reportTableWriter, reportSettings);
    }

    public Class getMetricsClass() {
        return TopHosts.class;
    }

    @Override
    protected ReportContent createSummary(Metrics metrics) {
        checkMetrics(metrics);

        TopHosts aTopHosts = (TopHosts) metrics;

        String[] hosts = aTopHosts.getHosts();
        // Takes the smaller of the host count and the cap, so an empty array gives an empty table.
        int rows = hosts.length < MAX_ROWS ? hosts.length : MAX_ROWS;
        Object[][] data = new Object[rows][];

        for(int i=0; i<rows; i++) {
            String host = hosts[i];
            long sessionCount = aTopHosts.getSessionCount(host);
            data[i] = new Object[] { host, new Long(sessionCount) };
        }

        String[] headers = new String[] { SUMMARY_HOST, SUMMARY_COUNT };

        // Receives the number of rows actually used, which differs between summary and chart once
        // there are more than 5 hosts.
        String name = nameWithIndex(metrics, rows);

        return new MetricsSummary(data, headers, name);
    }

    @Override
    protected ChartData createDataTable(Metrics metrics) {
        checkMetrics(metrics);

        TopHosts aTopHosts = (TopHosts) metrics;

        String[] hosts = aTopHosts.getHosts();
        int rows = hosts.length < MAX_CHART_ROWS ? hosts.length : MAX_CHART_ROWS;

        String name = nameWithIndex(metrics, rows);

        ChartData table = new ChartData2(name, SUMMARY_HOST, SUMMARY_COUNT);

        for(int i=0; i<rows; i++) {
            String host = hosts[i];
            long sessionCount = aTopHosts.getSessionCount(host);
            // One key per host, each with a single value. A repeated host would collect both
            // values under one key.
            table.addValue(host, new Long(sessionCount));
        }
        return table;
    }

    // Restores the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)   chars[0] ^= 0x75;
        return chars;
    }
    private static String decodeString(char[] chars) {
        // XORs each character with a key picked by its position modulo 5.
        for(int i=0, n=chars.length; i<n; i++)   chars[i] ^= (char)(i%5 == 0 ? 91 : i%5 == 1 ? 13 : i%5 == 2 ? 107 : i%5 == 3 ? 100 : 117);
        return new String(chars).intern();
    }
}
