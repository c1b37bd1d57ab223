/*
 * An event whose fire() runs iterateHandlers. accept casts each handler to NotifyHandler and calls
 * onUserLogout, so a registered handler of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyEvent extends Event
{
/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public NotifyEvent(EventContext source)
    {
        super(source);
    }

/*--------------------------------------------------
        * Methods
     *--------------------------------------------------*/

    public void fire()
    {
        // Delivery goes through the inherited iterateHandlers, which calls accept once per handler
        // it visits.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((NotifyHandler) eventHandler).onUserLogout(this);
    }

}
