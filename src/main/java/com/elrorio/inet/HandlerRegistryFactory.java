package com.elrorio.inet;

public class HandlerRegistryFactory {

    public static synchronized RequestHandler2 createRegistry() {
        RequestHandler2 registry = new RequestHandler2(1);
        registry.bind(DispatchEvent.class, new ServiceBinder());
        registry.bind(DispatchEvent.class, new ConnectionHandler());
        registry.bind(DispatchEvent.class, new StatusRequestHandler());
        registry.bind(DispatchEvent.class, new SessionInitHandler());
        registry.bind(DispatchEvent.class, new SessionSetupHandler());
        registry.bind(DispatchEvent.class, new DataPacketHandler());
        registry.bind(DispatchEvent.class, new ChannelSetupHandler());
        registry.bind(DispatchEvent.class, new CreateDirectoryHandler());
        registry.bind(DispatchEvent.class, new SessionCodecHandler());
        registry.bind(DispatchEvent.class, new FileRequestHandler());
        registry.bind(DispatchEvent.class, new MessageSetupHandler());
        registry.bind(DispatchEvent.class, new RequestHandler5());
        registry.bind(DispatchEvent.class, new ServiceSetupHandler());
        registry.bind(DispatchEvent.class, new ExtendedServiceBinder());
        registry.bind(DispatchEvent.class, new DeleteHandler());
        registry.bind(DispatchEvent.class, new DeleteRequestHandler());
        registry.bind(DispatchEvent.class, new TransferSetupHandler());
        registry.bind(DispatchEvent.class, new CommandSetupHandler());
        registry.bind(DispatchEvent.class, new ProbeRequestHandler());
        registry.bind(DispatchEvent.class, new ChannelOpenHandler());
        registry.bind(DispatchEvent.class, new ConnectionSetupHandler());
        return registry;
    }
}
