/*
 * Reports external download file names from TopExternalDownloads with each name's getFileCount
 * value, in a table of up to 50 rows and a chart of up to 5 entries. Both builders follow the
 * order getFilenames returns, so the chart repeats the first rows of the table. The title comes
 * from nameWithIndex and the number of rows actually used. The file and count labels are built at
 * class load.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;

public class TopExternalDownloadsReport
  extends AbstractReportGenerator
{
  public TopExternalDownloadsReport(ReportTableWriter _writer, ReportSettings _settings) {
    super(_writer, _settings);
  }
  
  public Class getMetricsClass() {
    return TopExternalDownloads.class;
  } private static final String fileNameLabel = decode(toChars("")); private static final String countLabel = decode(toChars("")); private static final int maxTableRows = 50;
  
  @Override
  protected ReportContent createSummary(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    TopExternalDownloads metricses = (TopExternalDownloads)metrics;
    String[] fileNames = metricses.getFilenames();
    // Caps the table at 50 rows: 90 names give 50, 6 give 6, and an empty array gives no rows.
    int numRows = (fileNames.length < 50) ? fileNames.length : 50;
    Object[][] data = new Object[numRows][];
    for (int i = 0; i < numRows; i++) {
      String name = fileNames[i];
      // The lookup is by name, so duplicates in the name array show identical counts.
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
  /**
   * Matches the literal 5 used in createDataTable.
   */
  private static final int maxChartRows = 5;
  
  @Override
  protected ChartData createDataTable(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    TopExternalDownloads metricses = (TopExternalDownloads)metrics;
    String[] fileNames = metricses.getFilenames();
    // The chart takes at most 5 names, so 11 names give 5 entries.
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
    // A one-character literal is XORed with 0x3f (63) here and then with 27 in decode, since it
    // sits at index 0.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3f;
    }
    return chars;
  }

  // XOR with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Positions where i % 5 is 3 or 4 both use key 63; for example, indexes 8 and 9 get the same
      // key.
      switch (i % 5) {
        case 0:
          key = 27;
          break;
        case 1:
          key = 82;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 63;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
