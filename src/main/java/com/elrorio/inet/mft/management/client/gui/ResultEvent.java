/*
 * Event that carries a lookup key to ResultHandler instances. A handler answers by calling
 * setResult, which stores a non-null string and marks the event as handled. dispatch runs the
 * handlers and returns the event itself, so the caller can read getResult at once. The result
 * stays null if no handler answered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResultEvent extends Event {

    private final String key;
    private String result;

    public ResultEvent(EventContext context, String key) {
        super(context);
        Assert.notNull(key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        Assert.notNull(result);
        this.result = result;
        // Marking the event handled comes after storing the result, so any handler that answered
        // has already filled the result.
        setHandled();
    }

    public ResultEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event is cast to ResultHandler, so no other handler type may be
     * bound for it.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResultHandler)eventHandler).handle(this);
    }
}
