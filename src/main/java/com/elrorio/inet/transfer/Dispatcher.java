package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractMessageHandler;
import com.elrorio.inet.FileJob;

/**
 * The handlers of the messages that a receiving transfer ({@link FileUpload}) gets, found by the
 * message's class. No file registers a handler, so none is found.
 */
public class Dispatcher
{
    /**
     * @return the handler of the message's class, or null when none is registered
     */
    public AbstractMessageHandler findHandler(FileJob job)
    {
        // This is always null, whatever the job, so callers must cope with finding no handler.
        return null;
    }
}
