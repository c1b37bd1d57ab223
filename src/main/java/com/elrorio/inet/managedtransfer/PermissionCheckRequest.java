/*
 * Asks handlers whether the permission named by setName is granted; dispatch returns the request
 * itself, so the caller can read isGranted right after.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class PermissionCheckRequest extends PermissionRequest {

    /**
     * Null until setName is called.
     */
    private String name;
    /**
     * Defaults to false, so the answer is denied when no handler calls setGranted.
     */
    private boolean granted;

    public PermissionCheckRequest(EventContext context) {
        super(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
        setHandled();
    }

    public PermissionCheckRequest dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PermissionCheckHandler)handler).handle(this);
    }
}
