/*
 * Request event whose handlers supply a Statistics object and report quota and current counts for
 * uploads, downloads and transfers. The counts are held in this event and copied onto the
 * Statistics object only when getStatistics is called. dispatch fails with HandleException when no
 * handler has set statistics.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StatisticsEvent extends Event {

  /**
   * The counters are boxed Long values, so a pair that was never reported stays null.
   */
  private Statistics statistics;
  private Long uploadsQuota;
  private Long currentUploads;
  private Long downloadsQuota;
  private Long currentDownloads;
  private Long transfersQuota;
  private Long currentTransfers;

  public StatisticsEvent(EventContext context) {
    super(context);
  }

  /**
   * Pushes all six counters onto statistics on every call, overwriting anything a handler put
   * there. After only setUploads(100, 3), it sets an uploads quota of 100 and a current count of
   * 3, and passes null for the download and transfer pairs.
   */
  public Statistics getStatistics() {
    if (statistics != null) {
      statistics.setUploadsQuota(uploadsQuota);
      statistics.setCurrentUploads(currentUploads);
      statistics.setDownloadsQuota(downloadsQuota);
      statistics.setCurrentDownloads(currentDownloads);
      statistics.setTransfersQuota(transfersQuota);
      statistics.setCurrentTransfers(currentTransfers);
    }
    return statistics;
  }

  public void setStatistics(Statistics statistics) {
    Assert.notNull(statistics);
    this.statistics = statistics;
  }

  /**
   * Quota and current count are always set together as a pair.
   */
  public void setUploads(long quota, long currentUploads) {
    uploadsQuota = new Long(quota);
    this.currentUploads = new Long(currentUploads);
  }

  public void setDownloads(long quota, long currentDownloads) {
    downloadsQuota = new Long(quota);
    this.currentDownloads = new Long(currentDownloads);
  }

  public void setTransfers(long quota, long currentTransfers) {
    transfersQuota = new Long(quota);
    this.currentTransfers = new Long(currentTransfers);
  }

  public StatisticsEvent dispatch() throws HandleException {
    iterateHandlers();
    if (statistics == null) {
      throw new HandleException(missingStatisticsMessage, this);
    } else {
      return this;
    }
  }

  /**
   * Any handler reached here must implement DomainEventListener, or the cast throws
   * ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((DomainEventListener) eventHandler).onStatisticsEvent(this);
  }

  private static final String missingStatisticsMessage = decodeString(decodeChars(""));

  /**
   * A one-character input has its char flipped with a fixed mask; inputs of any other length pass
   * through unchanged.
   */
  private static char[] decodeChars(String string) {
    char chars[] = string.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x6d;

    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeString(char chars[]) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 0:
          key = '%';
          break;

        case 1:
          key = '\f';
          break;

        case 2:
          key = '%';
          break;

        case 3:
          key = '\004';
          break;

        default:
          key = 'm';
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

}
