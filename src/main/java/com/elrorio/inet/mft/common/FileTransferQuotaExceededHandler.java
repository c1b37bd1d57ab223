package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives FileTransferQuotaExceededEvent, with its quota, label and login, through handle.
 */
public interface FileTransferQuotaExceededHandler extends EventHandler {

    void handle(FileTransferQuotaExceededEvent event);
}
