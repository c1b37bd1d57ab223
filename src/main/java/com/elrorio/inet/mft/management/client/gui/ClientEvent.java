/*
 * Carries a ClientConfiguration through the event system to LineEventHandler handlers. fire walks
 * the registered handlers, each of which receives onClientEvent. It then checks, through
 * assertHandled, that one of them marked the event handled. setHandled is redeclared public and
 * only delegates to the superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ClientEvent extends Event {
    
    // private: ------------------------------------------------------------
    
    private final ClientConfiguration client;
    
    
    // public: -------------------------------------------------------------

    public ClientEvent(EventContext eventContext, ClientConfiguration client) {
        super(eventContext);
        // A null client is rejected, so getClient never returns null.
        Assert.notNull(client);
        this.client = client;
    }

    public ClientConfiguration getClient() {
        return client;
    }
    
    @Override
    public void setHandled() {
        super.setHandled();
    }
    
    public ClientEvent fire() {
        this.iterateHandlers();
        // Runs after all handlers have seen the event, so a handler anywhere in the iteration can
        // satisfy it by calling setHandled.
        this.assertHandled();
        return this;
    }

    
    // protected: ----------------------------------------------------------
    
    @Override
    protected void accept(EventHandler handler) {
        ((LineEventHandler) handler).onClientEvent(this);
    }
}
