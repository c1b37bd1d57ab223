/*
 * Tracks an account's upload, download and combined transfer quotas and fires an event when a
 * quota is exceeded after bytes are counted. Each of the three quotas is optional, and a null
 * quota is never counted or checked. Uploaded bytes go to the uploads quota and the combined one,
 * and downloaded bytes go to the downloads quota and the combined one, so the combined quota sees
 * both directions. Each count is done while holding a lock on that quota object.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {
    private String login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;

    /**
     * Passed unchanged to every quota-exceeded event this class fires.
     */
    private static final String label =
            decodeString(encodeChars(""));

    /**
     * Leaves every field null, login included, even though setLogin rejects null.
     */
    public AccountTransferQuota() { }

    /**
     * Each quota the account defines is copied into a new TransferQuota; a quota the account lacks
     * stays null.
     */
    public AccountTransferQuota(Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * The account decides which quotas exist. Where atq also has that quota, the old and the
     * account's quota both go to the two-argument constructor; otherwise the account's quota is
     * used alone. A quota the account no longer defines is dropped even if atq had it.
     */
    public AccountTransferQuota(AccountTransferQuota atq, Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = (atq.getUploadsQuota() != null)
                    ? new TransferQuota(atq.getUploadsQuota(), account.getUploadsQuota())
                    : new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = (atq.getDownloadsQuota() != null)
                    ? new TransferQuota(atq.getDownloadsQuota(), account.getDownloadsQuota())
                    : new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = (atq.getTransfersQuota() != null)
                    ? new TransferQuota(atq.getTransfersQuota(), account.getTransfersQuota())
                    : new TransferQuota(account.getTransfersQuota());
        }
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * True if either the uploads quota or the combined quota is exceeded. For example, an
     * unexceeded uploads quota with an exceeded transfers quota still gives true; with both null
     * the result is false.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        } else if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as for uploads, using the downloads quota and the combined quota.
     */
    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        } else if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public void dataUploaded(long bytes, Domain domain) {
        if (uploadsQuota != null) {
            // The lock makes the timer step, the byte count and the check one unit per quota
            // object; onTimer always runs before the new bytes are added.
            synchronized (uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(bytes);
                // The event fires on every call that leaves the quota exceeded, not only when it
                // first crosses, and it fires while the lock is still held.
                if (uploadsQuota.isExceeded()) {
                    FileUploadQuotaExceededEvent fuqee = new FileUploadQuotaExceededEvent(
                            domain, uploadsQuota.getValue(), label, login);
                    fuqee.fire();
                }
            }
        }
        if (transfersQuota != null) {
            // Counted separately from the uploads quota, so a single call can fire both an upload
            // event and a transfer event.
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded()) {
                    FileTransferQuotaExceededEvent ftqee = new FileTransferQuotaExceededEvent(
                            domain, transfersQuota.getValue(), label, login);
                    ftqee.fire();
                }
            }
        }
    }

    public void dataDownloaded(long bytes, Domain domain) {
        if (downloadsQuota != null) {
            // Mirrors dataUploaded: same lock, order and repeated firing, applied to the downloads
            // quota.
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(bytes);
                if (downloadsQuota.isExceeded()) {
                    FileDownloadQuotaExceededEvent fdqee = new FileDownloadQuotaExceededEvent(
                            domain, downloadsQuota.getValue(), label, login);
                    fdqee.fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded()) {
                    FileTransferQuotaExceededEvent ftqee = new FileTransferQuotaExceededEvent(
                            domain, transfersQuota.getValue(), label, login);
                    ftqee.fire();
                }
            }
        }
    }

    /* ========= 混淆字符串的解码 ========= */
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed, with 'p'; other lengths are returned as given.
        if (chars.length == 1) {
            chars[0] ^= 'p';
            return chars;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] a = chars;
        // XORs each char in place with a key cycling by index mod 5 through 'D', 'h', 'g', 'l',
        // 'p'; for example, index 6 gives 6 % 5 = 1 and key 'h'.
        for (int i = 0, n; i < (n = a.length); i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 'D'; break;
                case 1:  key = 'h'; break;
                case 2:  key = 'g'; break;
                case 3:  key = 'l'; break;
                default: key = 'p';
            }
            a[i] ^= key;
        }
        return new String(a).intern();
    }
}
