/*
 * Carries a request for a resource pool through the event context. fire() walks the bound handlers
 * through iterateHandlers, which calls accept on each so it can cast the handler and invoke
 * handle. A handler answers by calling setPool, which stores the pool and marks the request
 * handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractLogRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

/**
 * Request for pool of resources
 */

public final class GetResourcePoolRequest extends AbstractLogRequest {
	public interface Handler extends EventHandler {
		void handle(GetResourcePoolRequest request);
	}

	// constructors
	public GetResourcePoolRequest(EventContext context) {
		super(context);
	}

	public ResourcePool getPool() {
		return pool;
	}

	public void setPool(ResourcePool pool) {
		this.pool = pool;
		setHandled();
	}

	/**
	 * There is no assertHandled call here, so fire returns even when no handler answered, and
	 * getPool then returns null.
	 */
	public GetResourcePoolRequest fire() throws HandleException {
		iterateHandlers();
		return this;
	}

	protected void accept(EventHandler handler) {
		((GetResourcePoolRequest.Handler) handler).handle(this);
	}

	//properties
	private ResourcePool pool;
}
