/*
 * Builds a new RequestHandler2, constructed with 3, and binds twenty-four handler instances to
 * DispatchEvent in a fixed order before returning it.
 */
package com.elrorio.inet;

/**
 * <code>ProtocolRegistryFactory</code> builds a handler registry with
 * all dispatch handlers bound.
 */
public class ProtocolRegistryFactory {

  /**
   * Synchronized on the class, so concurrent callers build registries one at a time; each call
   * returns a distinct registry with its own new handler instances.
   */
  public static synchronized RequestHandler2 createRegistry() {
	final RequestHandler2 log = new RequestHandler2(3);
    // Every binding uses the same DispatchEvent key, so the registry holds many handlers under one
    // event class; adding a handler means adding another bind call in this list.
    log.bind(DispatchEvent.class, new ServiceRegistrar());
    log.bind(DispatchEvent.class, new CloseV3Handler());
    log.bind(DispatchEvent.class, new UnexpectedDataReplyV3Handler());
    log.bind(DispatchEvent.class, new FsetstatV3Handler());
    log.bind(DispatchEvent.class, new FstatV3Handler());
    log.bind(DispatchEvent.class, new SessionStartHandler());
    log.bind(DispatchEvent.class, new LstatV3Handler());
    log.bind(DispatchEvent.class, new RequestStatusHandler());
    log.bind(DispatchEvent.class, new UnexpectedNameReplyV3Handler());
    log.bind(DispatchEvent.class, new ErrorResponder());
    log.bind(DispatchEvent.class, new OpendirV3Handler());
    log.bind(DispatchEvent.class, new SerializerRegistrationHandler());
    log.bind(DispatchEvent.class, new ReaddirV3Handler());
    log.bind(DispatchEvent.class, new RequestHandler4());
    log.bind(DispatchEvent.class, new RealpathV3Handler());
    log.bind(DispatchEvent.class, new RemoveV3Handler());
    log.bind(DispatchEvent.class, new RenameV3Handler());
    log.bind(DispatchEvent.class, new RequestHandler());
    log.bind(DispatchEvent.class, new SetstatV3Handler());
    log.bind(DispatchEvent.class, new StatV3Handler());
    log.bind(DispatchEvent.class, new UnexpectedStatusReplyV3Handler());
    log.bind(DispatchEvent.class, new ResponseHandler());
    log.bind(DispatchEvent.class, new WriteV3Handler());
    log.bind(DispatchEvent.class, new UnsupportedExtensionV3Handler());
    return log;
  }
}
