/*
 * Callback interface that the event system invokes to handle a rules query event.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface RulesQueryHandler extends EventHandler {

    void handleRulesQuery(RulesQueryEvent event);
}
