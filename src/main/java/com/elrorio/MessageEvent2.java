package com.elrorio;

/**
 * Tells the listeners of a transfer engine that a local path and a remote path
 * are being synchronized.
 */
public class MessageEvent2 {

	private final String localPath;
	private final String remotePath;

	/**
	 * Keeps both paths as given; neither is checked.
	 */
	public MessageEvent2(String localPath, String remotePath) {
		this.localPath = localPath;
		this.remotePath = remotePath;
	}
}
