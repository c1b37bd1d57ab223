package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives FileUploadQuotaExceededEvent, with its quota, label and login, through handle.
 */
public interface FileUploadQuotaExceededHandler extends EventHandler {

    void handle(FileUploadQuotaExceededEvent event);
}
