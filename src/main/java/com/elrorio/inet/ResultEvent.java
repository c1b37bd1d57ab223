/*
 * An event that carries a name plus label and detail texts to a ResultEventHandler, and lets a
 * handler report a failure back to the dispatcher. dispatch runs the handlers, requires the event
 * to have been handled, then rethrows any CallbackException a handler stored with setError.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResultEvent extends Event {
    private final String name;
    private final String label;
    private final String detail;

    private boolean labelSet;
    private boolean detailSet;

    private CallbackException error;

    public ResultEvent(EventContext context, String name, String detail) {
        // This delegates and then clears both flags that the four-argument constructor set, so
        // isLabelSet and isDetailSet return false for events built here.
        this(context, name, "", detail);
        this.labelSet = false;
        this.detailSet = false;
    }

    public ResultEvent(EventContext context, String name, String label, String detail) {
        super(context);

        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(label);
        this.label = label;
        this.labelSet = true;

        this.detailSet = true;

        Assert.notNull(detail);
        this.detail = detail;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDetail() {
        return this.detail;
    }

    public boolean isLabelSet() {
        return this.labelSet;
    }

    public boolean isDetailSet() {
        return this.detailSet;
    }

    public void setHandled() {

        super.setHandled();
    }

    public void setError(CallbackException error) {
        Assert.notNull(error);
        this.error = error;

        // Recording an error also marks the event handled, so dispatch's assertHandled check
        // passes and the error is thrown afterwards.
        setHandled();
    }

    public void dispatch()
            throws CallbackException {

        iterateHandlers();

        assertHandled();

        if (this.error != null)
            throw this.error;
    }

    protected void accept(EventHandler eventHandler) {
        ((ResultEventHandler) eventHandler).handlePasswordChange(this);
    }
}
