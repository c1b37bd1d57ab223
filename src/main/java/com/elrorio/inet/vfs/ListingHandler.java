/*
 * Event handler interface with one callback receiving a LoginEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ListingHandler extends EventHandler {

    void handle(LoginEvent loginEvent);
}
