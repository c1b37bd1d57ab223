package com.elrorio.inet.mft.transport;

import com.elrorio.inet.RequestProtocolHandler;
import com.elrorio.util.event.EventContext;

/**
 * Describes a transfer by path, code, label, status and priority, and resolves its
 * RequestProtocolHandler from an EventContext; status and priority are boxed, so they can be null.
 */
public interface RemoteTransferDescriptor {

	String getPath();

	int getCode();

	@SuppressWarnings({"unused", "WeakerAccess"})
	String getLabel();

	RequestProtocolHandler resolveHandler(EventContext applicationContext);

	@SuppressWarnings({"unused", "WeakerAccess"})
	Integer getStatus();

	@SuppressWarnings({"unused", "WeakerAccess"})
	Integer getPriority();
}
