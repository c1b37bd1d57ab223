package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Told of the account templates of a domain.
 */
public interface TemplateListener2 extends EventHandler {

    /**
     * This is called with the event that carries one domain's account templates.
     */
    void onTemplates(AccountTemplatesEvent event);
}
