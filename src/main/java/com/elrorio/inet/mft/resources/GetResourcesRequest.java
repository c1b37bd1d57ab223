package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractLogRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Request for resource descriptors
 */
public class GetResourcesRequest extends AbstractLogRequest {
	public interface Handler extends EventHandler {
		void handle(GetResourcesRequest request);
	}

	/**
	 * Constructor
	 */
	public GetResourcesRequest(Domain domain) {
		super(domain);
	}

	/**
	 * Get the resource descriptors
	 *
	 * @return descriptors, or an empty array if none were set
	 */
	public ResourceDescriptor[] getDescriptors() {
		return descriptors != null ? descriptors : new ResourceDescriptor[0];
	}

	/**
	 * Resource(s) availability method
	 *
	 * @param descriptors The resources' descriptors
	 */
	public void setDescriptors(ResourceDescriptor[] descriptors) {
		this.descriptors = descriptors;
		setHandled();
	}

	/**
	 * Fire event method
	 *
	 * @return GetResourcesRequest The event instance
	 * @throws HandleException When event NOT handled
	 */
	public GetResourcesRequest fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	/**
	 * Passes this request to the handler
	 */
	protected void accept(EventHandler handler) {
		((GetResourcesRequest.Handler)handler).handle(this);
	}

	// -------------------------------------------------------------------------
	// Properties
	//

	/**
	 * The array of resources' descriptors
	 */
	private ResourceDescriptor[] descriptors;
}
