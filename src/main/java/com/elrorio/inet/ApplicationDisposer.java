/*
 * Event whose fire method hands off to the inherited iterateHandlers, which calls accept with each
 * handler it visits.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDisposer extends Event
{
    public ApplicationDisposer(EventContext context)
    {
        super(context);
    }

    public void fire()
    {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
       ((ApplicationDisposerHandler) eventHandler).handle(this);
    }

}
