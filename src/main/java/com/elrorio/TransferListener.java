/*
 * Callback interface with five methods, each taking one object: a MessageEvent2, a ChannelInfo, a
 * FileDeletedEvent, a SessionInfo or a ResponseCode. An implementer must provide all five.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener
{
	//-----------------------------------------------------------
	// Methods
	//-----------------------------------------------------------
	 void onStatus(MessageEvent2 event);

	 void transfer(ChannelInfo info);

	 void onProgress(FileDeletedEvent event);

	 void onSession(SessionInfo session);

	 void onCode(ResponseCode code);
}
