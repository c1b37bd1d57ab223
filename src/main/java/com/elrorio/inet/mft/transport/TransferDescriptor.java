package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.util.event.EventContext;

/**
 * Describes a transfer by path, numeric code and label, and resolves the FtpCommandHandler that
 * serves it from an EventContext.
 */
public interface TransferDescriptor {

	String getPath();

	int getCode();

	@SuppressWarnings({"unused", "WeakerAccess"})
	String getLabel();

	FtpCommandHandler resolveHandler(EventContext applicationContext);
}
