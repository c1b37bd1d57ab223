/*
 * Watches one upload for a fixed session, account and file, and enforces limits as bytes arrive.
 * Each dataTransferred call dispatches a SizeLimitEvent for the chunk, records the running total,
 * then dispatches a FileWriteRequest for that total. A PermissionException is rethrown as an
 * unchecked SecurityException into the transfer. transferCompleted stores the final total and the
 * error it is given, both readable through the getters.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

class UploadListener implements TransferListener {

	private final Session session;
	private final Account account;
	private final VirtualFile file;
	private long totalBytes;
	private Throwable error;


	/**
	 * All three arguments must be non-null; each is checked with Assert before its field is set.
	 */
	public UploadListener(Session session, Account account, VirtualFile file) {
		Assert.notNull(session);
		this.session = session;
		Assert.notNull(file);
		this.file = file;
		Assert.notNull(account);
		this.account = account;
	}

	
	public long getTotalBytes() {
		return totalBytes;
	}
	
	
	public Throwable getError() {
		return error;
	}

	
	/**
	 * bytes is this chunk's size and totalBytes the running sum. The field is updated before the
	 * permission check, so the FileWriteRequest sees the new total.
	 */
	public void dataTransferred(Transfer source, long bytes, long totalBytes) {
		new SizeLimitEvent(session, account, file, bytes, true).dispatch();
		this.totalBytes = totalBytes;
		checkOperationPermission();
	}
	
	
	/**
	 * Overwrites the count kept by dataTransferred with the final total and stores e exactly as
	 * passed.
	 */
	public void transferCompleted(Transfer source, long totalBytes, Throwable e) {
		this.totalBytes = totalBytes;
		this.error = e;
	}
	
	
	/**
	 * Turns PermissionException into SecurityException, keeping only its message, so the failure
	 * leaves dataTransferred as an unchecked exception.
	 */
	private void checkOperationPermission() {
		try {
			FileWriteRequest request = new FileWriteRequest(session, account, file, totalBytes);
			request.dispatch();
		} catch (PermissionException e) {
			throw new SecurityException(e.getMessage());
		}
	}
}
