/*
 * Turns TopUsers metrics into a two-column table of username and session count, capped at 50 rows.
 * It also turns them into chart data with one key per user, capped at 5 keys. Both read the
 * usernames in the order getUsernames() returns them and look up each session count by username.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersReport extends AbstractReportGenerator {

    private static final String SUMMARY_USERNAME = decodeString(decodeChars(""));
    private static final String SUMMARY_COUNT = decodeString(decodeChars(""));

    /**
     * Example: 4 usernames give 4 summary rows and 4 chart keys, and 90 usernames give 50 rows and
     * 5 keys.
     */
    private static final int MAX_ROWS = 50;
    private static final int MAX_CHART_ROWS = 5;

    public TopUsersReport(ReportTableWriter reportTableWriter, ReportSettings reportSettings) {
        super(reportTableWriter, reportSettings);
    }

    public Class getMetricsClass() {
        return TopUsers.class;
    }

    @Override
    protected ReportContent createSummary(Metrics metrics) {
        checkMetrics(metrics);

        TopUsers aTopUsers = (TopUsers) metrics;

        String[] usernames = aTopUsers.getUsernames();
        // Takes the smaller of the username count and the cap, so an empty array gives an empty
        // table.
        int rows = usernames.length < MAX_ROWS ? usernames.length : MAX_ROWS;
        Object[][] data = new Object[rows][];

        for(int i=0; i<rows; i++) {
            String username = usernames[i];
            long sessionCount = aTopUsers.getSessionCount(username);
            data[i] = new Object[] { username, new Long(sessionCount) };
        }

        String[] headers = new String[] { SUMMARY_USERNAME, SUMMARY_COUNT };

        // Receives the number of rows actually used, which differs between summary and chart once
        // there are more than 5 users.
        String name = nameWithIndex(metrics, rows);

        return new MetricsSummary(data, headers, name);
    }

    @Override
    protected ChartData createDataTable(Metrics metrics) {
        checkMetrics(metrics);

        TopUsers aTopUsers = (TopUsers) metrics;

        String[] usernames = aTopUsers.getUsernames();
        int rows = usernames.length < MAX_CHART_ROWS ? usernames.length : MAX_CHART_ROWS;

        String name = nameWithIndex(metrics, rows);

        ChartData table = new ChartData2(name, SUMMARY_USERNAME, SUMMARY_COUNT);

        for(int i=0; i<rows; i++) {
            String username = usernames[i];
            long sessionCount = aTopUsers.getSessionCount(username);
            // One key per username, each with a single value. A repeated username would collect
            // both values under one key.
            table.addValue(username, new Long(sessionCount));
        }
        return table;
    }

    // Restores the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)   chars[0] ^= 0x56;
        return chars;
    }
    private static String decodeString(char[] chars) {
        // XORs each character with a key picked by its position modulo 5.
        for(int i=0, n=chars.length; i<n; i++)   chars[i] ^= (char)(i%5 == 0 ? 88 : i%5 == 1 ? 4 : i%5 == 2 ? 8 : i%5 == 3 ? 34 : 86);
        return new String(chars).intern();
    }
}
