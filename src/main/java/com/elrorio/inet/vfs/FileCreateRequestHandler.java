/*
 * Handler that receives a FileCreateRequest through its single handle callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileCreateRequestHandler extends EventHandler {

    void handle(FileCreateRequest event);
}
