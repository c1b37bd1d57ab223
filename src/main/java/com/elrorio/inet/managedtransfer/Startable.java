package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventContext;

/**
 * Represents an object that can be started and then stopped.
 */
public interface Startable extends SecurityService {

    /**
     * Starts this object.
     *
     * @param context  ({@link com.elrorio.util.event.EventContext})
     */
    void start(EventContext context) throws ValidationException;

    /**
     * Stops this object.
     */
    void stop();

}
