/*
 * Pairs a required non-null MacFactory with an enabled flag that Checkable's isReady reports; both
 * values are fixed at construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.MacFactory;
import com.elrorio.util.Assert;

final class ServiceTarget implements Checkable
{
	private final MacFactory target;
	private final boolean enabled;
	
	public ServiceTarget(MacFactory target, boolean enabled)
	{
		Assert.notNull(target);
		this.target = target;
		this.enabled = enabled;
	}
	
	public MacFactory getTarget()
	{
		return target;
	}

	public boolean isReady()
	{
		return enabled;
	}

}
