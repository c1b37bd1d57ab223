/*
 * Turns one GeneralStatistics metrics object into two views of the same fourteen totals: a
 * two-column summary table of label and printable value, and a chart data table of label and raw
 * number. Both builders run checkMetrics before casting to GeneralStatistics and take the title
 * from getMetricsName. They then read the totals in the same order, so summary rows and chart
 * entries line up one to one. The labels are built once at class load by passing each literal
 * through toChars and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

public class GeneralStatisticsReport
  extends AbstractReportGenerator
{
  /**
   * Each label is fixed during class initialization, before any report instance exists; toChars
   * builds the array and decode then transforms that same array in place.
   */
  private static final String sessionsLabel = decode(toChars(""));
  private static final String uniqueIpsLabel = decode(toChars(""));
  private static final String uploadsLabel = decode(toChars(""));
  private static final String downloadsLabel = decode(toChars(""));
  private static final String bytesUploadedLabel = decode(toChars(""));
  private static final String bytesDownloadedLabel = decode(toChars(""));
  private static final String attachmentsSentLabel = decode(toChars(""));
  private static final String attachmentsReceivedLabel = decode(toChars(""));
  private static final String attachmentBytesSentLabel = decode(toChars(""));
  private static final String attachmentBytesReceivedLabel = decode(toChars(""));
  private static final String externalUploadsLabel = decode(toChars(""));
  private static final String externalDownloadsLabel = decode(toChars(""));
  private static final String externalBytesUploadedLabel = decode(toChars(""));
  private static final String externalBytesDownloadedLabel = decode(toChars(""));
  
  public GeneralStatisticsReport(ReportTableWriter _writer, ReportSettings _settings) {
    super(_writer, _settings);
  }
  
  public Class getMetricsClass() {
    return GeneralStatistics.class;
  }
  
  @Override
  protected ReportContent createSummary(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    GeneralStatistics metricses = (GeneralStatistics)metrics;
    String name = getMetricsName(metrics);
    // Each row pairs a label with text. Counts go through String.valueOf, while the six byte
    // totals go through ByteFormat.format so the summary shows readable sizes rather than raw byte
    // counts.
    Object[][] data = {
        { sessionsLabel, String.valueOf(metricses.getTotalSessions()) }, 
        { uniqueIpsLabel, String.valueOf(metricses.getTotalUniqueIps()) }, 
        { uploadsLabel, String.valueOf(metricses.getTotalUploads()) }, 
        { downloadsLabel, String.valueOf(metricses.getTotalDownloads()) }, 
        { bytesUploadedLabel, ByteFormat.format(metricses.getTotalBytesUploaded()) }, 
        { bytesDownloadedLabel, ByteFormat.format(metricses.getTotalBytesDownloaded()) }, 
        { attachmentsSentLabel, String.valueOf(metricses.getTotalAttachmentsSent()) }, 
        { attachmentsReceivedLabel, String.valueOf(metricses.getTotalAttachmentsReceived()) }, 
        { attachmentBytesSentLabel, 
          ByteFormat.format(metricses.getTotalBytesAttachmentSent()) }, 
        { attachmentBytesReceivedLabel, 
          ByteFormat.format(metricses.getTotalBytesAttachmentReceived()) }, 
        { externalUploadsLabel, 
          String.valueOf(metricses.getTotalExternalUploads()) }, 
        { externalDownloadsLabel, 
          String.valueOf(metricses.getTotalExternalDownloads()) }, 
        { externalBytesUploadedLabel, 
          ByteFormat.format(metricses.getTotalExternalBytesUploaded()) }, 
        { externalBytesDownloadedLabel, 
          ByteFormat.format(
            metricses.getTotalExternalBytesDownloaded()) } }; String[] columnNames = { "", 
        "" };
    MetricsSummary summary = new MetricsSummary(data, columnNames, name);
    if (flag != 0) {
      Event.flowCounter++;
    }
    return summary;
  }
  
  @Override
  protected ChartData createDataTable(Metrics metrics) {
    int flag = AbstractReportGenerator.controlFlag;
    checkMetrics(metrics);
    GeneralStatistics metricses = (GeneralStatistics)metrics;
    String name = getMetricsName(metrics);
    // ChartData2 gets the metrics title and empty strings for its other two constructor arguments.
    // Unlike the summary, every value is added as a raw number, so byte totals reach the chart
    // unformatted.
    ChartData2 table = new ChartData2(name, "", "");
    // Entries are added in the same order as the summary rows, keeping the two views aligned label
    // by label.
    table.addValue(sessionsLabel, metricses.getTotalSessions());
    table.addValue(uniqueIpsLabel, metricses.getTotalUniqueIps());
    table.addValue(uploadsLabel, metricses.getTotalUploads());
    table.addValue(downloadsLabel, metricses.getTotalDownloads());
    table.addValue(bytesUploadedLabel, metricses.getTotalBytesUploaded());
    table.addValue(bytesDownloadedLabel, metricses.getTotalBytesDownloaded());
    table.addValue(attachmentsSentLabel, metricses.getTotalAttachmentsSent());
    table.addValue(attachmentsReceivedLabel, metricses.getTotalAttachmentsReceived());
    table.addValue(attachmentBytesSentLabel, metricses.getTotalBytesAttachmentSent());
    table.addValue(attachmentBytesReceivedLabel, 
        metricses.getTotalBytesAttachmentReceived());
    table.addValue(externalUploadsLabel, metricses.getTotalExternalUploads());
    table.addValue(externalDownloadsLabel, metricses.getTotalExternalDownloads());
    table.addValue(externalBytesUploadedLabel, metricses.getTotalExternalBytesUploaded());
    table.addValue(externalBytesDownloadedLabel, metricses.getTotalExternalBytesDownloaded());
    if (Event.flowCounter != 0) {
      flag++;
      AbstractReportGenerator.controlFlag = flag;
    }
    return table;
  }

  /**
   * Copies the literal into a new char array. Only when the array holds exactly one character is
   * that character XORed with 0x2e (46), the same value decode uses where i % 5 is 4. A
   * one-character literal sits at index 0, so it is XORed with 46 here and then with 15 in decode.
   */
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2e;
    }
    return chars;
  }

  // XOR with a repeating five-value key
  private static String decode(char[] chars) {
    // Works in place on the array it is given; an empty array skips the loop and yields an empty
    // string.
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key depends only on the position: index 7 gives 7 % 5 = 2 and key 83, and index 10
      // wraps back to key 15.
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 46;
          break;
      }
      // Applying the same key at the same index a second time restores the original character.
      chars[i] = (char)(chars[i] ^ key);
    }
    // intern returns the pooled instance, so equal results share one String object.
    return new String(chars).intern();
  }
}
