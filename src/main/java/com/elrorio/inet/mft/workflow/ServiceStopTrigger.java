/*
 * Binds to ServiceStopEvent on its domain during construction and passes each received event to
 * fireEvent until destroy unbinds it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;

public class ServiceStopTrigger extends EventTriggerBase implements ServiceStopEvent.Handler{

	public ServiceStopTrigger(Domain domain) {
		super(domain);
		this.domain.bind(ServiceStopEvent.class, this);
	}

	public void destroy() {
		domain.unbind(ServiceStopEvent.class, this);
	}

	public void handle(ServiceStopEvent event) {
		fireEvent(event);

	}
}
