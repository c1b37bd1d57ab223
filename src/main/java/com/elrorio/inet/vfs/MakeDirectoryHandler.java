/*
 * Event handler interface with one callback receiving an AccessEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface MakeDirectoryHandler extends EventHandler {

    void handle(AccessEvent accessEvent);
}
