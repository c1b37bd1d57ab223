/*
 * Callback that CurrentTimeEvent's accept invokes for each clock tick.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface CurrentTimeHandler extends EventHandler {

    void onCurrentTime(CurrentTimeEvent event);
}
