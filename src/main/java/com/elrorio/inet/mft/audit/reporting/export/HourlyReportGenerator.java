/*
 * Turns HourlyStatistics into a chart and a table of average upload and download volume for each
 * inner period. Unlike the daily generator, it numbers periods from 0, so index i labels both the
 * row and the chart key. createDataTable picks one measurement unit for both series, while
 * createSummary formats each average as text with ByteFormat. Both call checkMetrics before
 * casting the metrics.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class HourlyReportGenerator extends AbstractMetricsReportGenerator {
    private static final String valueLabel = decode(toChars(""));

    private static final String[] literals =
            {
                    decode(toChars("")),
                    decode(toChars("")),
            };

    public HourlyReportGenerator(ReportTableWriter summaryRenderer, ReportSettings chartWriter) {
        super(summaryRenderer, chartWriter);
    }

    @Override
    public Class getMetricsClass() {
        return HourlyStatistics.class;
    }

    @Override
    protected ReportContent createSummary(Metrics metrics) {
        int flag = AbstractReportGenerator.controlFlag;
        checkMetrics(metrics);

        HourlyStatistics stats = (HourlyStatistics) metrics;
        Object[][] data = new Object[stats.getInnerPeriods()][];

        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        int i = 0;
        int periods = stats.getInnerPeriods();
        while  (i < periods) 
        {
            data[i] = new Object[] { new Integer(i), new String(ByteFormat.format(uploads[i])), new String(ByteFormat.format(downloads[i]))};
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

        HourlyStatistics stats = (HourlyStatistics) metrics;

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
            dataTable.setValues(new Integer(i),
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
        if (chars.length == 1) {
            // A single-char string gets this extra XOR before decode applies its index-0 key.
            chars[0] ^= 0x26;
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
                    key = 87;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
