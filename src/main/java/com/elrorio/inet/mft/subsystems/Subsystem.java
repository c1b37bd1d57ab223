/*
 * Builds the Startable component for a service descriptor in a context with the given
 * configuration, reporting failure as SubsystemException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface Subsystem {

	public Startable create(EventContext context,
			ServiceDescriptor descriptor, Configuration configuration) throws SubsystemException;
}
