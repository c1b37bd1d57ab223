package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.FileWriteDenial;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.OffsetDenial;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.SizeEventHandler;
import com.elrorio.inet.vfs.SizeLimitEvent;

import java.util.logging.Level;

/**
 *
 * Enforces upload quota. Counts transferred bytes and denies further
 * requests once the quota has been exceeded.
 *
 */
public class UploadQuotaGuard extends AbstractTransferQuotaHandler implements
        SizeEventHandler, FileEventHandler, DeleteHandler {

    /**
     * Encoded message texts.
     */
    private static final String messages[] = new String[] {decode(prepare("")), decode(prepare(""))};

    /**
     * Creates instance of <code>UploadQuotaGuard</code> for specified domain.
     *
     * @param domain <code>Domain</code> - domain that owns service.
     * @param quota <code>long</code> - size of quota.
	 * @param quotaPeriod <code>long</code> - quota period.
	 * @param transferredBytes <code>long</code> - bytes transferred.
	 * @param resetTime <code>long</code> - reset time.
     */
    public UploadQuotaGuard(Domain domain, long quota, long quotaPeriod, long transferredBytes, long resetTime) {
        super(domain, quota, quotaPeriod, transferredBytes, resetTime);
        logger.log(Level.INFO, messages[0] + context);
        bindEvents();
    }

    /**
     * Event handler callback method. Sets upload limit and transferred bytes
     * to StatisticsEvent.
     *
     * @param event <code>StatisticsEvent</code> for handling.
     */
    public void onStatisticsEvent(StatisticsEvent event) {
        event.setUploads(getLimit(), getTransferredBytes());
    }

    /**
     * Event handler callback method. Records amount of bytes transferred
     * and fires FileUploadQuotaExceededEvent if the quota has been exceeded.
     *
     * @param event <code>SizeLimitEvent</code> for handling.
     */
    public void recordTransfer(SizeLimitEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(event.getLimit());
            if (quota.isExceeded()) {
                FileUploadQuotaExceededEvent fileUploadQuotaExceededEvent = new FileUploadQuotaExceededEvent(context, quota.getValue(), messages[1], event.getAccount().getLogin());
                fileUploadQuotaExceededEvent.fire();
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

    /**
     * @see AbstractTransferQuotaHandler#bindEvents()
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(SizeLimitEvent.class, this);
        context.bind(OffsetEvent.class, this);
        context.bind(FileWriteRequest.class, this);
    }

    /**
     * @see AbstractTransferQuotaHandler#unbindEvents()
     */
    @Override
    protected void unbindEvents() {
        context.unbind(SizeLimitEvent.class, this);
        context.unbind(OffsetEvent.class, this);
        context.unbind(FileWriteRequest.class, this);
        super.unbindEvents();
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x24;
        }
        return cs;
    }

    // XORs the characters with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 36;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
