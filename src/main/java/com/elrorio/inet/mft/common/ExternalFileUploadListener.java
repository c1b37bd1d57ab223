/*
 * Fallback for ExternalFileUploadEvent: logExternalFileUpload runs only when the handler isn't an
 * ExternalFileUploadHandler.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ExternalFileUploadListener extends EventHandler {

    void logExternalFileUpload(ExternalFileUploadEvent event);
}
