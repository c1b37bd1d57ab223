package com.elrorio.inet.mft.transport;

import com.elrorio.inet.RequestProtocolHandler;

/**
 * Callback contract reporting messages, progress and errors, and completion that hands back a
 * RequestProtocolHandler.
 */
public interface RemoteTransferCallback {
	
	void onMessage(String originator);
	
	@SuppressWarnings("unused")
	void onProgress(int progress);
	
	void onError(String error);
	
	void onComplete(RequestProtocolHandler handler);
}
