/*
 * Subscribes to EmailFileSentEvent on its domain as soon as it is constructed, passes each
 * received event to fireEvent, and stops receiving once destroy unbinds it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;

public class EmailFileSentTrigger extends EventTriggerBase implements
		EmailFileSentEvent.Handler {

	public EmailFileSentTrigger(Domain domain) {
		super(domain);
		this.domain.bind(EmailFileSentEvent.class, this);

	}

	public void destroy() {
		domain.unbind(EmailFileSentEvent.class, this);
	}

	public void handle(EmailFileSentEvent event) {
		fireEvent(event);
	}
}
