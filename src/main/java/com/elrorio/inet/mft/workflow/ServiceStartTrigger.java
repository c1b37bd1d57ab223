/*
 * Binds to ServiceStartEvent on its domain during construction and passes each received event to
 * fireEvent until destroy unbinds it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;

public class ServiceStartTrigger extends EventTriggerBase implements ServiceStartEvent.Handler {

	public ServiceStartTrigger(Domain domain) {
		super(domain);
		this.domain.bind(ServiceStartEvent.class, this);
	}
	
	public void destroy() {
		domain.unbind(ServiceStartEvent.class, this);
	}

	public void handle(ServiceStartEvent event) {
		fireEvent(event);
	}
}
