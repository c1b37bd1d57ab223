package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractMessageHandler;
import com.elrorio.inet.FileJob;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of the messages that a receiving transfer gets, found by the message's class.
 */
public class Dispatcher
{
    private final Map handlers = new HashMap();

    public synchronized void register(AbstractMessageHandler handler)
    {
        Assert.notNull(handler);
        handlers.put(handler.getType(), handler);
    }

    /**
     * @return the handler of the message's class, or null when none is registered
     */
    public synchronized AbstractMessageHandler findHandler(FileJob job)
    {
        return (AbstractMessageHandler) handlers.get(job.getClass());
    }
}
