/*
 * Receives ExternalFileDownloadEvent through logExternalFileDownload, the method its accept calls.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ExternalFileDownloadListener extends EventHandler {

    void logExternalFileDownload(ExternalFileDownloadEvent event);
}
