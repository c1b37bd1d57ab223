package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftp.FtpCommandHandler;

/**
 * Callback contract reporting messages, progress and errors, and completion that hands back an
 * FtpCommandHandler.
 */
public interface TransferCallback {
	
	void onMessage(String originator);
	
	@SuppressWarnings("unused")
	void onProgress(int progress);
	
	void onError(String error);
	
	void onComplete(FtpCommandHandler handler);
}
