/*
 * Request that lets handlers report one initialization failure: handlers run first, then the
 * inherited error check, and then any exception stored by setError is thrown back to the caller of
 * fire.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import java.util.Collections;

public class InitApplicationRequest extends Request{

    /**
     * Holds at most one failure; a later setError call replaces an earlier one, and passing null
     * clears it.
     */
    private Exception error;

    public InitApplicationRequest(EventContext context){
        super(context);
    }

    public void fire() throws Request.RequestException{
        iterateHandlers();
        // This runs before the local error check, so anything assertNoErrors throws comes out
        // first, ahead of an error stored through setError.
        assertNoErrors();
        // The field is not cleared here, so firing the same request again rethrows the same stored
        // error.
        if (error != null) {
            throw new Request.RequestException(this, Collections.singletonList(error));
        }
    }

    /** Marks the request failed: {@link #fire()} throws it back to the sender. */
    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * Handlers of any type other than InitApplicationRequest.Handler fail at this cast.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((InitApplicationRequest.Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler{

        public void handle(InitApplicationRequest initApplicationRequest);
    }
}
