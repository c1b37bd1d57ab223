package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ConnectionEventHandler;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.FileReadDenial;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.FileWriteDenial;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.OffsetDenial;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.PositionDenial;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.SizeEventHandler;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.AppendHandler;
import com.elrorio.inet.vfs.UploadHandler;

import java.util.logging.Level;

/**
 * Enforces download quota. Counts transferred bytes and denies further
 * requests once the quota has been exceeded.
 *
 */
public class DownloadQuotaGuard extends AbstractTransferQuotaHandler implements
        SizeEventHandler, AppendHandler, FileEventHandler, DeleteHandler,
        ConnectionEventHandler, UploadHandler {

    /**
     * Encoded message texts.
     */
    private static final String messages[] = new String[] {decode(prepare("")), decode(prepare(""))};

    /**
     * Creates instance of <code>DownloadQuotaGuard</code> for specified domain.
     *
     * @param domain <code>Domain</code> - domain that owns service.
     * @param quota <code>long</code> - size of quota.
	 * @param quotaPeriod <code>long</code> - quota period.
	 * @param transferredBytes <code>long</code> - bytes transferred.
	 * @param resetTime <code>long</code> - reset time.
     */
    public DownloadQuotaGuard(Domain domain, long quota, long quotaPeriod, long transferredBytes, long resetTime) {
        super(domain, quota, quotaPeriod, transferredBytes, resetTime);
        logger.log(Level.INFO, messages[1] + context);
        bindEvents();
    }

    /**
     * Event handler callback method. Sets download limit and transferred bytes
     * to StatisticsEvent.
     *
     * @param event <code>StatisticsEvent</code> for handling.
     */
    public void onStatisticsEvent(StatisticsEvent event) {
        event.setTransfers(getLimit(), getTransferredBytes());
    }

    /**
     * Event handler callback method. Records amount of bytes transferred
     * and fires FileTransferQuotaExceededEvent if the quota has been exceeded.
     *
     * @param event <code>SizeLimitEvent</code> for handling.
     */
    public void recordTransfer(SizeLimitEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(event.getLimit());
            if (quota.isExceeded()) {
                FileTransferQuotaExceededEvent fileTransferQuotaExceededEvent = new FileTransferQuotaExceededEvent(context, quota.getValue(), messages[0], event.getAccount().getLogin());
                fileTransferQuotaExceededEvent.fire();
            }
        }
    }

    public void handle5(QuotaChangeEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(event.getLimit());
            if (quota.isExceeded()) {
                FileTransferQuotaExceededEvent fileTransferQuotaExceededEvent = new FileTransferQuotaExceededEvent(context, quota.getValue(), messages[0], event.getAccount().getLogin());
                fileTransferQuotaExceededEvent.fire();
            }
        }
    }

    public void handle6(FileWriteRequest event) {
        if (quota.isExceeded()) {
            event.setDenied(new FileWriteDenial());
        }
    }

    public void onFileEvent(OffsetEvent event) {
        if (quota.isExceeded()) {
            event.setDenied(new OffsetDenial());
        }
    }

    public void onConnectionEvent(PositionEvent event) {
        if (quota.isExceeded()) {
            event.setDenied(new PositionDenial());
        }
    }

    public void handle4(FileReadRequest event) {
        if (quota.isExceeded()) {
            event.setDenied(new FileReadDenial());
        }
    }

    /**
     * @see AbstractTransferQuotaHandler#bindEvents()
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(SizeLimitEvent.class, this);
        context.bind(QuotaChangeEvent.class, this);
        context.bind(OffsetEvent.class, this);
        context.bind(FileWriteRequest.class, this);
        context.bind(PositionEvent.class, this);
        context.bind(FileReadRequest.class, this);
    }

    /**
     * @see AbstractTransferQuotaHandler#unbindEvents()
     */
    @Override
    protected void unbindEvents() {
        context.unbind(SizeLimitEvent.class, this);
        context.unbind(QuotaChangeEvent.class, this);
        context.unbind(OffsetEvent.class, this);
        context.unbind(FileWriteRequest.class, this);
        context.unbind(PositionEvent.class, this);
        context.unbind(FileReadRequest.class, this);
        super.unbindEvents();
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6a;
        }
        return cs;
    }

    // XORs the characters with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 106;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
