/*
 * ExternalFileUploadEvent tests this type first, so a handler implementing both gets only handle.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ExternalFileUploadHandler extends EventHandler {

    void handle(ExternalFileUploadEvent event);
}
