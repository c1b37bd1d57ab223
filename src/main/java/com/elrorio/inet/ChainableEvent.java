/*
 * Event whose dispatch calls iterateHandlers and then assertHandled, in that order, and returns
 * itself so calls can chain; accept delivers it to a ManagerEventReceiver's onChainableEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ChainableEvent extends HandledEvent {

    public ChainableEvent(Session session) {

        super( session );
    }

    public void setHandled() {

        super.setHandled();
    }

    public ChainableEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }


    protected void accept( EventHandler handler ) {

        ((ManagerEventReceiver)handler).onChainableEvent( this );
    }

}
