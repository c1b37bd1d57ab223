/*
 * Event handler interface with one callback receiving an AccountEvent2.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface RenameHandler extends EventHandler {

    void handle(AccountEvent2 accountEvent2);
}
