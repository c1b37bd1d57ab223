/*
 * Lists the error strings from TopErrors with the count getErrorCount returns for each, as a table
 * of up to 50 rows and a chart of up to 5 entries. Both builders walk getErrors in its returned
 * order, so the chart holds the leading table rows. nameWithIndex receives the row count actually
 * used for the title. Both views take their column labels from the same static fields.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsReport
  extends AbstractReportGenerator
{
  private static final String fileNameLabel = decode(toChars(""));
  private static final String countLabel = decode(toChars(""));
  private static final int maxTableRows = 50;
  
  public TopErrorsReport(ReportTableWriter _writer, ReportSettings _settings) {
    super(_writer, _settings);
  }
  
  public Class getMetricsClass() {
    return TopErrors.class;
  } private static final int maxChartRows = 5;
  
  @Override
  protected ReportContent createSummary(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    TopErrors metricses = (TopErrors)metrics;
    String[] errors = metricses.getErrors();
    // Table rows are capped at 50: 64 errors give 50 rows, 2 give 2, and none give an empty table.
    int numRows = (errors.length < 50) ? errors.length : 50;
    Object[][] data = new Object[numRows][];
    for (int i = 0; i < numRows; i++) {
      String error = errors[i];
      // Counts are looked up by the error string itself, so a repeated string gets the same count
      // on each row.
      long count = metricses.getErrorCount(error);
      data[i] = new Object[] { error, new Long(count) };
      if (flag != 0) {
        break;
      }
    }
    String[] columnNames = { fileNameLabel, countLabel };
    String name = nameWithIndex(metrics, numRows);
    return new MetricsSummary(data, columnNames, name);
  }
  
  @Override
  protected ChartData createDataTable(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    TopErrors metricses = (TopErrors)metrics;
    String[] errors = metricses.getErrors();
    // The chart keeps at most 5 errors, for example 5 of 12.
    int numRows = (errors.length < 5) ? errors.length : 5;
    String name = nameWithIndex(metrics, numRows);
    ChartData table = new ChartData2(name, fileNameLabel, countLabel);
    for (int i = 0; i < numRows; i++) {
      String error = errors[i];
      long count = metricses.getErrorCount(error);
      table.addValue(error, new Long(count));
      if (flag != 0) {
        break;
      }
    } 
    return table;
  }

  private static char[] toChars(String value) {
    // A one-character literal is XORed with 0x11 (17) here and then with 1 in decode at index 0.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x11;
    }
    return chars;
  }

  // XOR with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        // Index 13 gives 13 % 5 = 3 and key 92.
        case 0:
          key = 1;
          break;
        case 1:
          key = 5;
          break;
        case 2:
          key = 29;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
