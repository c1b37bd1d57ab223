/*
 * Tracks one upload in two phases, bytes arriving and then bytes being copied, kept in the HTTP
 * session under the class name so later requests can read it with getToken. newInstance replaces
 * any token stored there before. The byte setters keep counts within 0 to bytesTotal and restart
 * the phase clock when given zero, and speed and remaining time read whichever phase's counters
 * are current. Cancel closes and drops the source stream, while complete drops it without closing.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.InputStream;
import java.text.MessageFormat;

public class UploadProgressToken implements Token {

    private static final int UPLOADING = 1;
    private static final int COPYING = 2;
    private static final int CANCELED = 3;
    private static final int COMPLETE = 4;

    /**
     * MessageFormat pattern filled with hours, minutes and seconds in that order.
     */
    private static final String TIME_PATTERN = decode(toChars(""));

    /**
     * Index 0 is the upload range message, index 1 the total check message and index 2 the copied
     * range message.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private InputStream source;
    /**
     * No method here sets the state back to UPLOADING once it has left it.
     */
    private int state = UPLOADING;
    private long startUploadingTime;
    private long startCopyingTime;
    private long bytesUploaded;
    private long bytesCopied;
    private long bytesTotal;

    /**
     * The cast throws ClassCastException if another type is stored under this key.
     */
    public static UploadProgressToken getToken(RequestContext requestContext) {
        return (UploadProgressToken) requestContext.getHttpSessionAttribute(UploadProgressToken.class.getName());
    }

    /**
     * Stores the token in the session before returning it, replacing any earlier one.
     */
    public static UploadProgressToken newInstance(RequestContext requestContext, long bytesTotal) {
        UploadProgressToken result = new UploadProgressToken(bytesTotal);
        requestContext.setHttpSessionAttribute(UploadProgressToken.class.getName(), result);
        return result;
    }

    public static UploadProgressToken newInstance(RequestContext requestContext,
                                                  InputStream source,
                                                  long bytesTotal) {
        UploadProgressToken result = newInstance(requestContext, bytesTotal);
        result.setSource(source);
        return result;
    }

    /**
     * The upload clock starts before the total is checked, and zero is a valid total.
     */
    protected UploadProgressToken(long bytesTotal) {
        startUploadingTime = System.currentTimeMillis();

        Assert.greaterOrEqual(bytesTotal, 0L, STRINGS[1]);

        this.bytesTotal = bytesTotal;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startUploadingTime;
    }

    /**
     * Projects total time from the current rate: 10000 ms elapsed with 250 of 1000 bytes gives
     * 10000 * 1000 / 250 - 10000 = 30000 ms. Elapsed is always counted from upload start, while
     * bytes come from the current phase; nothing transferred gives 0.
     */
    public long getRemainingTime() {
        long elapsedTime = getElapsedTime();
        long bytesTransferred = getBytesTransferred();
        long result = 0;
        if (bytesTransferred != 0) {
            result = elapsedTime * getBytesTotal() / bytesTransferred - elapsedTime;
        }
        return result;
    }

    public String getElapsedTimeString() {
        return formatTime(getElapsedTime());
    }

    public String getRemainingTimeString() {
        return formatTime(getRemainingTime());
    }

    /**
     * Bytes per whole second of the current phase: 5000 bytes in 2500 ms gives 5000 / 2 = 2500.
     * Under one second the divisor truncates to 0 and the raw byte count is returned.
     */
    public long getSpeed() {
        long bytesTransferred = getBytesTransferred();
        long bytesTransferTime = getBytesTransferTime() / 1000;
        long result = bytesTransferred;
        if (bytesTransferTime != 0) {
            result /= bytesTransferTime;
        }
        return result;
    }

    /**
     * With a zero total the count must also be 0, so this gives NaN.
     */
    public double getUploadProgress() {
        return (double) getBytesUploaded() / getBytesTotal();
    }

    public double getCopyProgress() {
        return (double) getBytesCopied() / getBytesTotal();
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    /**
     * Both ends are inclusive; setting 0 restarts the upload clock and so the elapsed time.
     */
    public void setBytesUploaded(long bytesUploaded) {
        Assert.inRangeInclusive(bytesUploaded, 0L, bytesTotal, STRINGS[0]);

        this.bytesUploaded = bytesUploaded;

        if (this.bytesUploaded == 0) {
            startUploadingTime = System.currentTimeMillis();
        }
    }

    public long getBytesCopied() {
        return bytesCopied;
    }

    /**
     * Setting 0 switches the state to COPYING and starts the copy clock.
     */
    public void setBytesCopied(long bytesCopied) {
        int flag = AuthToken.counter;
        Assert.inRangeInclusive(bytesCopied, 0L, bytesTotal, STRINGS[2]);

        this.bytesCopied = bytesCopied;

        if (this.bytesCopied == 0) {
            setCopying();
        }

        if (Event.counter != 0) {
            AuthToken.counter = flag + 1;
        }
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public boolean isUploading() {
        return state == UPLOADING;
    }

    public boolean isCopying() {
        return state == COPYING;
    }

    /**
     * Each call resets the copy start time, even if already copying.
     */
    public void setCopying() {
        state = COPYING;
        startCopyingTime = System.currentTimeMillis();
    }

    public boolean isCanceled() {
        return state == CANCELED;
    }

    /**
     * Closes the stream through IOTools and then clears the reference.
     */
    public void setCanceled() {
        state = CANCELED;
        IOTools.close(source);
        source = null;
    }

    public boolean isComplete() {
        return state == COMPLETE;
    }

    /**
     * Clears the stream reference without closing it.
     */
    public void setComplete() {
        state = COMPLETE;
        source = null;
    }

    public void setSource(InputStream source) {
        this.source = source;
    }

    /**
     * Only COPYING reads the copy counter; CANCELED and COMPLETE fall back to the upload counter.
     */
    private long getBytesTransferred() {
        return isCopying() ? getBytesCopied() : getBytesUploaded();
    }

    private long getBytesTransferTime() {
        return System.currentTimeMillis() - (isCopying() ? startCopyingTime : startUploadingTime);
    }

    /**
     * Hours wrap at 24: 90061000 ms is 25 h 1 min 1 s and formats as 1, 1, 1. A negative time
     * gives negative fields.
     */
    private String formatTime(long time) {
        int hours = (int) ((time / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((time / (1000 * 60)) % 60);
        int seconds = (int) ((time / 1000) % 60);
        return MessageFormat.format(TIME_PATTERN, new Object[] { new Integer(hours), new Integer(minutes), new Integer(
                seconds) });
    }

    /**
     * Only a one-character string is XORed, with 0x6f.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        // Key repeats every five positions; result interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 106; break;
                case 1: key = 89; break;
                case 2: key = 47; break;
                case 3: key = 40; break;
                default: key = 111; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
