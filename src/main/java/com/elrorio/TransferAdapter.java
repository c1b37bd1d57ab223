package com.elrorio;

/**
 * A {@link TransferListener} that does nothing: subclasses override the
 * methods they need.
 */
public class TransferAdapter implements TransferListener {

	/**
	 * All methods are empty, so events a subclass does not override are ignored.
	 */
	public void onStatus(MessageEvent2 event) {
	}

	public void transfer(ChannelInfo info) {
	}

	public void onProgress(FileDeletedEvent event) {
	}

	public void onSession(SessionInfo session) {
	}

	public void onCode(ResponseCode code) {
	}
}
