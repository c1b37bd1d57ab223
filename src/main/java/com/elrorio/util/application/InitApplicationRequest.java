package com.elrorio.util.application;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class InitApplicationRequest extends Request{

    public InitApplicationRequest(EventContext context){
        super(context);
    }

    public void fire() throws Request.RequestException{
        iterateHandlers();
        assertNoErrors();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((InitApplicationRequest.Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler{

        public void handle(InitApplicationRequest initApplicationRequest);
    }
}
