/*
 * Turns DailyStatistics into a chart and a table of average upload and download volume for each
 * inner period, numbered from 1. createDataTable picks one measurement unit for both series and
 * stores a pair of doubles per period. createSummary formats each average as text with ByteFormat.
 * Both call checkMetrics before casting the metrics.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class DailyReportGenerator extends AbstractMetricsReportGenerator {
    private static final String valueLabel = decode(toChars(""));

    private static final String[] literals =
            {
                    decode(toChars("")),
                    decode(toChars("")),
            };

    public DailyReportGenerator(ReportTableWriter summaryRenderer, ReportSettings chartWriter) {
        super(summaryRenderer, chartWriter);
    }

    @Override
    public Class getMetricsClass() {
        return DailyStatistics.class;
    }

    @Override
    protected ReportContent createSummary(Metrics metrics) {
        int flag = AbstractReportGenerator.controlFlag;
        checkMetrics(metrics);

        DailyStatistics stats = (DailyStatistics) metrics;
        Object[][] data = new Object[stats.getInnerPeriods()][];

        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        int i = 0;
        int periods = stats.getInnerPeriods();
        while  (i < periods) 
        {
            data[i] = new Object[] { new Integer(i + 1), ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i]) };
            i++;
            if (flag != 0) break;
        }

        String[] header = { valueLabel, literals[1], literals[0] };

        String title = getMetricsName(metrics);

        return new MetricsSummary(data, header, title);
    }

    @Override
    protected ChartData createDataTable(Metrics metrics) {
        int flag = AbstractReportGenerator.controlFlag;
        checkMetrics(metrics);

        DailyStatistics stats = (DailyStatistics) metrics;

        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        Measurement units = ByteUnits.measurementFor(uploads, downloads);

        String title = getMetricsName(metrics);
        String[] legend = new String[] { literals[1], literals[0] };
        ChartData dataTable = new ChartData2(title, valueLabel, units.unit, legend);

        int i = 0;
        int periods = stats.getInnerPeriods();
        while  (i < periods) 
        {
            dataTable.setValues(new Integer(i + 1),
                    new Number[]{
                            new Double(uploads[i]), new Double(downloads[i])
                    });
            i++;
            if (flag != 0) break;
        }

        return dataTable;
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-char string gets this extra XOR before decode applies its index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
