package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * What the server hands to its web application: the event context that the web pages' controllers
 * fire their requests in. The server keeps it in the servlet context under
 * {@link #APPLICATION_CONTEXT_KEY}.
 */
public interface WebApplicationContext {

    /**
     * The servlet context attribute name. The value stored under it is a WebApplicationContext.
     */
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
