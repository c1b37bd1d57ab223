/*
 * Reports the attachment file names from TopAttachmentsSent, each with its getFileCount value. The
 * result is a two-column table capped at 50 rows and a chart capped at 5 entries. Both builders
 * walk getFilenames in the order returned, so the chart holds the leading rows of the table.
 * nameWithIndex builds each title from the metrics and the row count actually used.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;

public class TopAttachmentsSentReport
  extends AbstractReportGenerator
{
  private static final String fileNameLabel = decode(toChars(""));
  private static final String countLabel = decode(toChars(""));
  /**
   * Both caps match the literals 50 and 5 that the builders use.
   */
  private static final int maxTableRows = 50;
  private static final int maxChartRows = 5;
  
  public TopAttachmentsSentReport(ReportTableWriter _writer, ReportSettings _settings) {
    super(_writer, _settings);
  }
  
  public Class getMetricsClass() {
    return TopAttachmentsSent.class;
  }
  
  @Override
  protected ReportContent createSummary(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    TopAttachmentsSent metricses = (TopAttachmentsSent)metrics;
    String[] fileNames = metricses.getFilenames();
    // With 75 names the table gets 50 rows; with 4 it gets 4, and with none the MetricsSummary has
    // no rows.
    int numRows = (fileNames.length < 50) ? fileNames.length : 50;
    Object[][] data = new Object[numRows][];
    for (int i = 0; i < numRows; i++) {
      String name = fileNames[i];
      // The count is fetched per name rather than by position, so duplicate names report the same
      // count.
      long count = metricses.getFileCount(name);
      data[i] = new Object[] { name, new Long(count) };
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
    TopAttachmentsSent metricses = (TopAttachmentsSent)metrics;
    String[] fileNames = metricses.getFilenames();
    // The chart keeps at most 5 entries, for example 5 of 30 names.
    int numRows = (fileNames.length < 5) ? fileNames.length : 5;
    String name = nameWithIndex(metrics, numRows);
    ChartData table = new ChartData2(name, fileNameLabel, countLabel);
    for (int i = 0; i < numRows; i++) {
      String fileName = fileNames[i];
      long count = metricses.getFileCount(fileName);
      table.addValue(fileName, new Long(count));
      if (flag != 0) {
        break;
      }
    } 
    return table;
  }

  private static char[] toChars(String value) {
    // A single-character literal is XORed with 0x55 (85) here and then with 62 in decode, because
    // it sits at index 0.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x55;
    }
    return chars;
  }

  // XOR with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        // Index 12 gives 12 % 5 = 2 and key 117.
        case 0:
          key = 62;
          break;
        case 1:
          key = 40;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 111;
          break;
        default:
          key = 85;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
