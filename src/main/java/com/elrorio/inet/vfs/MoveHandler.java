/*
 * Event handler interface with one callback receiving a GroupEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface MoveHandler extends EventHandler {

    void handle(GroupEvent groupEvent);
}
