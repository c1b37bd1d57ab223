/*
 * Tracks per-account upload and download volumes for all domains, and denies reads and writes once
 * an account's quota is exceeded. The TransferQuotaStore is loaded from the DataFile at
 * construction, with an empty store as the fallback, and is saved back when the application is
 * disposed. Handlers are registered only if a ClassPermissionRequest for this class passes. After
 * that, each saved domain is added to the store and bound to account and transfer events, whose
 * handlers either record volumes or deny requests. Every handler is synchronized on this object,
 * so the store is only used under that lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.AppendHandler;
import com.elrorio.inet.vfs.ConnectionEventHandler;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.OffsetReadQuotaExceededException;
import com.elrorio.inet.vfs.OffsetWriteQuotaExceededException;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.ReadQuotaExceededException;
import com.elrorio.inet.vfs.SizeEventHandler;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.inet.vfs.WriteQuotaExceededException;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server wide data transfer quota manager.
 */
public class TransferQuotaManager implements ApplicationDisposedEvent.Handler, ServiceStatusEventHandler, ServiceEventHandler, ServiceEventListener,
        AccountUpdatedHandler, AccountDeletedHandler,
        SizeEventHandler, DeleteHandler, FileEventHandler, AppendHandler, ConnectionEventHandler, UploadHandler {

    private final EventContext eventContext;
    private final DataFile dataFile;
    private final Logger logger;
    private final TransferQuotaStore quotaStore;

    public TransferQuotaManager(EventContext eventContext, DataFile dataFile) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        logger = Logger.getLogger(messages[4]);
        // The store must exist before registration, because handlers can run as soon as they are
        // bound.
        quotaStore = createQuotaStore();
        try {
            // The permission comes from whatever handles ClassPermissionRequest; LicenseManager,
            // for one, denies classes its policy disallows. When it is denied, no handlers are
            // bound and the manager stays inert, although the store has already been loaded.
            new ClassPermissionRequest(this.eventContext, getClass()).check();
            logger.log(Level.INFO, messages[5]);
            registerEventHandlers();
        } catch (PermissionException e) {
            logger.log(Level.CONFIG, messages[3]);
        }
    }

    public synchronized void handle(ApplicationDisposedEvent applicationDisposedEvent) {
        try {
            // Any save failure is logged and swallowed, so disposal goes on.
            quotaStore.save(dataFile);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[6], e);
        }
    }

    public synchronized void handleEvent(DomainSaveTask domainSaveTask) {
        Domain domain = domainSaveTask.getDomain();
        try {
            // The domain is added before its events are bound. If adding throws, binding is
            // skipped and that domain stays untracked.
            quotaStore.addDomain(domain);
            bindAccountEvents(domain);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[2], e);
        }
    }

    public synchronized void handleServiceEvent(ServiceEvent event) {
        quotaStore.remove(event.getDomain());
    }

    public synchronized void onServiceEvent(AccountTransferQuotasEvent request) {
        request.setQuotas(quotaStore.getQuotas(request.getTarget()));
    }

    public synchronized void onAccountUpdated(AccountUpdatedEvent evt) {
        quotaStore.updateAccount((Domain) evt.getContext(), evt.getAccount());
    }

    public synchronized void onAccountDeleted(AccountDeletedEvent evt) {
        quotaStore.deleteAccount((Domain) evt.getContext(), evt.getAccount());
    }

    public synchronized void recordTransfer(SizeLimitEvent event) {
        // An account without a quota entry is not tracked. Otherwise the event's getLimit() value
        // goes to dataUploaded for its domain.
        AccountTransferQuota atq = quotaStore.getQuota((Domain) event.getContext(), event.getUsername());
        if (atq != null) {
            atq.dataUploaded(event.getLimit(), (Domain) event.getContext());
        }
    }

    public synchronized void handle6(FileWriteRequest request) {
        AccountTransferQuota atq = quotaStore.getQuota((Domain) request.getContext(), request.getUsername());
        // A missing quota never denies. A write is refused only when the upload quota already
        // reports itself exceeded.
        if (atq != null && atq.isUploadQuotaExceeded())
            request.setDenied(new WriteQuotaExceededException());
    }

    public synchronized void onFileEvent(OffsetEvent event) {
        AccountTransferQuota atq = quotaStore.getQuota((Domain) event.getContext(), event.getUsername());
        // Offset-based writes face the same upload test but get an offset-specific exception.
        if (atq != null && atq.isUploadQuotaExceeded())
            event.setDenied(new OffsetWriteQuotaExceededException());
    }

    public synchronized void handle5(QuotaChangeEvent event) {
        AccountTransferQuota atq = quotaStore.getQuota((Domain) event.getContext(), event.getUsername());
        if (atq != null) {
            // Mirrors recordTransfer for downloads: the event's getLimit() value is recorded
            // through dataDownloaded.
            atq.dataDownloaded(event.getLimit(), (Domain) event.getContext());
        }
    }

    public synchronized void onConnectionEvent(PositionEvent event) {
        AccountTransferQuota atq = quotaStore.getQuota((Domain) event.getContext(), event.getUsername());
        // Positioned reads are refused by the download quota in the same way as writes, with the
        // offset-read exception.
        if (atq != null && atq.isDownloadQuotaExceeded())
            event.setDenied(new OffsetReadQuotaExceededException());
    }

    public synchronized void handle4(FileReadRequest request) {
        AccountTransferQuota atq = quotaStore.getQuota((Domain) request.getContext(), request.getUsername());
        if (atq != null && atq.isDownloadQuotaExceeded())
            request.setDenied(new ReadQuotaExceededException());
    }

    public String toString() {
        return messages[0];
    }

    private TransferQuotaStore createQuotaStore() {
        try {
            // Catching Throwable rather than Exception also covers Error subclasses raised while
            // loading, so construction still proceeds with an empty store.
            return TransferQuotaStore.load(dataFile);
        } catch (Throwable t) {
            //Log and ignore errors on file load
            logger.log(Level.WARNING, messages[1], t);
            //Use new empty store
            return new TransferQuotaStore(new HashMap<>());
        }
    }

    private void registerEventHandlers() {
        // These events are bound once on the shared context. Per-account events are bound per
        // domain in bindAccountEvents, once a domain is saved.
        eventContext.bind(ApplicationDisposedEvent.class, this);
        eventContext.bind(DomainSaveTask.class, this);
        eventContext.bind(ServiceEvent.class, this);
        eventContext.bind(AccountTransferQuotasEvent.class, this);
    }

    /**
     * Binds eight events: two account lifecycle events, two that record volumes (SizeLimitEvent
     * and QuotaChangeEvent), and four request checks.
     */
    private void bindAccountEvents(Domain domain) {
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.bind(SizeLimitEvent.class, this);
        domain.bind(QuotaChangeEvent.class, this);
        domain.bind(OffsetEvent.class, this);
        domain.bind(FileWriteRequest.class, this);
        domain.bind(PositionEvent.class, this);
        domain.bind(FileReadRequest.class, this);
    }

    /**
     * Logger name and log text, built once at class load through toXorChars and decodeString.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * A one-character string gets one extra XOR before decoding. Other strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1f;
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, a cycle of five keys. The
     * decoded string is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 'X';
                    break;
                case 1:
                    xor = 'v';
                    break;
                case 2:
                    xor = 2;
                    break;
                case 3:
                    xor = 'z';
                    break;
                default:
                    xor = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
}
