/*
 * Builds a per-period report from MonthlyStatistics, with one row per inner period numbered from
 * 1, each carrying an average upload figure and an average download figure. createSummary formats
 * the averages as byte sizes for a table. createDataTable keeps them as Doubles in a two-series
 * chart and labels it with the unit from ByteUnits.measurementFor. Headers come from static labels
 * built at class load.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyStatisticsReport
  extends AbstractMetricsReportGenerator
{
  public MonthlyStatisticsReport(ReportTableWriter _writer, ReportSettings _settings) {
    super(_writer, _settings);
  }
  
  @Override
  public Class getMetricsClass() {
    return MonthlyStatistics.class;
  }

  /**
   * Static fields initialize in textual order at class load, so columnLabels and title2 are both
   * ready before any instance method runs, even though title2 is declared further down.
   */
  private static final String[] columnLabels = new String[] { decode(toChars("")), decode(toChars("")) };
  
  @Override
  protected ReportContent createSummary(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    MonthlyStatistics metricses = (MonthlyStatistics)metrics;
    // The row count comes from getInnerPeriods, and both average arrays are indexed up to that
    // count. Each array therefore needs at least that many entries, or the loop throws
    // ArrayIndexOutOfBoundsException; with zero periods the table is empty.
    Object[][] data = new Object[metricses.getInnerPeriods()][];
    double[] uploads = metricses.getAverageUploads();
    double[] downloads = metricses.getAverageDownloads();
    for (int i = 0, s = metricses.getInnerPeriods(); i < s; i++) {
      // The period at index 0 is shown as 1, so 12 periods give rows numbered 1 to 12.
      data[i] = new Object[] { new Integer(i + 1), ByteFormat.format(uploads[i]), 
          ByteFormat.format(downloads[i]) };
      if (flag != 0) {
        break;
      }
    }
    
    String[] columnNames = { title2, columnLabels[1], columnLabels[0] };
    String name = getMetricsName(metrics);
    return new MetricsSummary(data, columnNames, name);
  }

  private static final String title2 = decode(toChars(""));
  
  @Override
  protected ChartData createDataTable(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    MonthlyStatistics metricses = (MonthlyStatistics)metrics;
    double[] uploads = metricses.getAverageUploads();
    double[] downloads = metricses.getAverageDownloads();
    // The measurement is chosen from both arrays together, so uploads and downloads share one
    // unit. Only its unit string is used, passed to ChartData2 beside title2 and the two column
    // labels.
    ByteFormat.Measurement m = ByteUnits.measurementFor(uploads, downloads);
    String name = getMetricsName(metrics);
    String[] columns = { columnLabels[1], columnLabels[0] };
    ChartData table = new ChartData2(name, title2, m.unit, columns);
    for (int i = 0, s = metricses.getInnerPeriods(); i < s; i++) {
      table.setValues(new Integer(i + 1), new Number[] { new Double(uploads[i]), 
            new Double(downloads[i]) });
      if (flag != 0) {
        break;
      }
    }
    return table;
  }

  private static char[] toChars(String value) {
    // A one-character literal is XORed with 0x5a (90) here and then with 12 in decode, since it
    // sits at index 0.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5a;
    }
    return chars;
  }

  // XOR with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        // For example, index 8 gives 8 % 5 = 3 and key 55.
        case 0:
          key = 12;
          break;
        case 1:
          key = 42;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 55;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
