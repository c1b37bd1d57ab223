package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives FileDownloadQuotaExceededEvent, with its quota, label and login, through handle.
 */
public interface FileDownloadQuotaExceededHandler extends EventHandler {

    void handle(FileDownloadQuotaExceededEvent event);
}
