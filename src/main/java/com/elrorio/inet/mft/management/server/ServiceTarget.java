package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Service;
import com.elrorio.util.Assert;

final class ServiceTarget implements Checkable
{
	private final Service target;
	private final boolean enabled;
	
	public ServiceTarget(Service target, boolean enabled)
	{
		Assert.notNull(target);
		this.target = target;
		this.enabled = enabled;
	}
	
	public Service getTarget()
	{
		return target;
	}

	public boolean isReady()
	{
		return enabled;
	}

}
