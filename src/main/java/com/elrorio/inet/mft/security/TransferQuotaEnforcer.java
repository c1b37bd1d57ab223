/*
 * Enforces a domain-wide download quota. handle5 adds the limit value of each QuotaChangeEvent to
 * the shared TransferQuota and fires FileDownloadQuotaExceededEvent once the limit is reached.
 * handle4 and onConnectionEvent deny file reads and position requests whenever the quota is
 * already exceeded. The constructor binds these events itself, so the instance is active once
 * built. onStatisticsEvent reports the limit and bytes counted; count resets come from the
 * inherited CurrentTimeEvent handling.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.AppendHandler;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.PositionQuotaExceededException;
import com.elrorio.inet.vfs.ConnectionEventHandler;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.ReadQuotaExceededException;
import com.elrorio.inet.vfs.UploadHandler;

import java.util.logging.Level;

public class TransferQuotaEnforcer extends AbstractTransferQuotaHandler
        implements AppendHandler, ConnectionEventHandler, UploadHandler {
    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    public TransferQuotaEnforcer(Domain domain, long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain, value, resetPeriod, transferredBytes, nextResetTime);
        // Logs the domain at INFO level before the bindings are made.
        logger.log(Level.INFO, strings[1] + this.domain);
        bindEvents();
    }

    public void onStatisticsEvent(StatisticsEvent event) {
        event.setDownloads(getLimit(), getTransferredBytes());
    }

    public void handle5(QuotaChangeEvent event) {
        // Locking on quota makes add-and-check atomic with onTimer and onBytesTransferred, which
        // lock the same object, so a reset cannot fall between them.
        synchronized (quota) {
            quota.onBytesTransferred(event.getLimit());
            // The event fires on every update while over the limit: with limit 100 and count 90,
            // adding 20 fires at 110, and adding 5 more fires again at 115.
            if (quota.isExceeded()) {
                long value = quota.getValue();

                new FileDownloadQuotaExceededEvent(domain,
                        value, strings[0], event.getAccount().getLogin())
                        .fire();
            }
        }
    }

    public void handle4(FileReadRequest request) {
        // Reads the volatile count without the lock, so no block is held while a read is checked.
        if (quota.isExceeded()) {
            request.setDenied(new ReadQuotaExceededException());
        }
    }

    public void onConnectionEvent(PositionEvent request) {
        if (quota.isExceeded()) {
            request.setDenied(new PositionQuotaExceededException());
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // These three subscriptions are added after the base StatisticsEvent and CurrentTimeEvent
        // bindings, and unbindEvents removes them before calling the superclass.
        domain.bind(QuotaChangeEvent.class, this);
        domain.bind(PositionEvent.class, this);
        domain.bind(FileReadRequest.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.unbind(QuotaChangeEvent.class, this);
        domain.unbind(PositionEvent.class, this);
        domain.unbind(FileReadRequest.class, this);
        super.unbindEvents();
    }

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 29.
        if (chars.length == 1)
            chars[0] ^= 29;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{19, 87, 26, 88, 29}[j % 5];

        return new String(chars).intern();
    }
}
