/*
 * Builds a RequestHandler2 with every request handler subscribed to DispatchEvent. Each call
 * creates a fresh registry and fresh handler instances; nothing is cached between calls. The
 * synchronized modifier only serializes callers that build at the same time.
 */
package com.elrorio.inet;

public class HandlerRegistryFactory {

    public static synchronized RequestHandler2 createRegistry() {
        RequestHandler2 registry = new RequestHandler2(1);
        // Twenty-one handlers are bound here, all to the same event type. A new handler receives
        // DispatchEvent from this registry only if a bind line is added to this list.
        registry.bind(DispatchEvent.class, new ServiceBinder());
        registry.bind(DispatchEvent.class, new CloseHandler());
        registry.bind(DispatchEvent.class, new UnexpectedDataReplyHandler());
        registry.bind(DispatchEvent.class, new FsetstatHandler());
        registry.bind(DispatchEvent.class, new FstatHandler());
        registry.bind(DispatchEvent.class, new DataPacketHandler());
        registry.bind(DispatchEvent.class, new LstatHandler());
        registry.bind(DispatchEvent.class, new CreateDirectoryHandler());
        registry.bind(DispatchEvent.class, new UnexpectedNameReplyHandler());
        registry.bind(DispatchEvent.class, new FileRequestHandler());
        registry.bind(DispatchEvent.class, new OpendirHandler());
        registry.bind(DispatchEvent.class, new RequestHandler5());
        registry.bind(DispatchEvent.class, new ReaddirHandler());
        registry.bind(DispatchEvent.class, new RealpathHandler());
        registry.bind(DispatchEvent.class, new RemoveHandler());
        registry.bind(DispatchEvent.class, new DeleteRequestHandler());
        registry.bind(DispatchEvent.class, new SetstatHandler());
        registry.bind(DispatchEvent.class, new StatHandler());
        registry.bind(DispatchEvent.class, new ProbeRequestHandler());
        registry.bind(DispatchEvent.class, new WriteHandler());
        registry.bind(DispatchEvent.class, new UnsupportedExtensionHandler());
        return registry;
    }
}
