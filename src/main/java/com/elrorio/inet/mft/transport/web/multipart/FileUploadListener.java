/*
 * Reports upload progress to an UploadProgressToken as bytes are written. start reads the
 * request's content length and creates the token. bytesRead adds each count and pushes a progress
 * figure, set slightly ahead, to the token, and done sets the token to the full total and drops
 * it. The calls must come in that order, since bytesRead and done use the token that start
 * creates. The methods are synchronized, so counts from several threads are added one at a time.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

/**
 * {@link OutputStreamListener} used to track progress of a file upload. Automatically begins to be notified of bytes
 * read, establishes a {@link UploadProgressToken}, allows that token to communicate progress by updating its state,
 * and completes its tracking when receiving a "done" notification.
 */

public class FileUploadListener implements OutputStreamListener {

    /**
     * Name of the request header parsed in start for the total byte count.
     */
    public static final String HEADER_CONTENT_LENGTH = xorDecode(toChars(""));
    private RequestContext context;
    private UploadProgressToken token;
    private long bytesRead;
    private double previousProgress;


    public FileUploadListener(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
        this.bytesRead = 0L;
        // Starts below any real ratio so that the first bytesRead call always updates the token.
        this.previousProgress = -1d;
    }


    public synchronized void start() {
        // Long.parseLong throws NumberFormatException if the header is missing or not a number,
        // and no token is then created.
        long bytesTotal = Long.parseLong(context.getRequest().getHeader(HEADER_CONTENT_LENGTH));
        this.token = UploadProgressToken.newInstance(context, bytesTotal);
    }

    public synchronized void bytesRead(int count) {
        bytesRead += count;
        // Ratio of bytes counted so far to the total from the content length.
        double progress = (double) bytesRead / token.getBytesTotal();
        if (progress > previousProgress) {
            // Reports two percentage points ahead of the actual ratio, capped at the total. With a
            // total of 1000, 100 bytes gives 0.10, which is reported as 120 and stored as 0.12. At
            // 110 bytes, 0.11 is not above 0.12, so nothing is sent; at 130 bytes, 0.13 passes and
            // 150 is reported.
            double snapshot = progress + .02;
            token.setBytesUploaded(Math.min(token.getBytesTotal(), (long) (token.getBytesTotal() * snapshot)));
            previousProgress = snapshot;
        }
    }

    public synchronized void error(String cause) {
    }

    public synchronized void done() {
        // Forces the token to the full total whatever was counted, then releases it; a further
        // bytesRead before a new start would hit the null token.
        token.setBytesUploaded(token.getBytesTotal());
        token = null;
    }


    /**
     * Copies the literal into a char array; only a one-character literal is also XORed with a
     * fixed value before xorDecode runs on it.
     */
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'W');
        }
        return chars;
    }
    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // keyIndex advances with charsIndex, so each character is XORed in place with the mask
        // picked by its position modulo 5; the result is interned.
        int keyIndex = 0;
        for (int charsIndex = 0, charsLength = chars.length; charsIndex < charsLength; charsIndex++, keyIndex++) {
            int mask;
            switch (charsIndex % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[keyIndex] = (char) (chars[keyIndex] ^ mask);
        }
        return new String(chars).intern();
    }
}
