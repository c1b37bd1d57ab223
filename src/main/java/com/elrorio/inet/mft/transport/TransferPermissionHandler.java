/*
 * Gates file transfers in a session by re-issuing each request as a new server-scoped event and
 * turning any PermissionException into a denial on the original. Downloads (PositionEvent) and
 * uploads (OffsetEvent) are refused at once when the file's access permissions forbid them.
 * Otherwise the forwarded event carries the number of earlier allowed attempts, read from a
 * Counter in the event context. That Counter is incremented only after dispatch succeeds. Read and
 * write requests are forwarded with their offset or length, with no permission flag check and no
 * counter.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.ConnectionEventHandler;
import com.elrorio.inet.vfs.DownloadNotAllowedException;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.UploadNotAllowedException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class TransferPermissionHandler
		implements MessageHandler3, ConnectionEventHandler, UploadHandler, FileEventHandler,
		DeleteHandler {

	@SuppressWarnings("WeakerAccess")
	protected static final String downloadCounterKey = xorDecode(toXorChars(""));
	@SuppressWarnings("WeakerAccess")
	protected static final String uploadCounterKey = xorDecode(toXorChars(""));
	protected final Domain server;

	public TransferPermissionHandler(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	@Override
	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.bind(PositionEvent.class, this);
		session.bind(FileReadRequest.class, this);
		session.bind(OffsetEvent.class, this);
		session.bind(FileWriteRequest.class, this);
	}

	@Override
	public void onConnectionEvent(PositionEvent connectionEventEnabled) {
		VirtualFile file = connectionEventEnabled.getFile();
		// Checked before any counting or dispatch, so a forbidden download is denied with
		// DownloadNotAllowedException and its counter stays as it was.
		if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
			connectionEventEnabled.setDenied(new DownloadNotAllowedException());
			return;
		}

		EventContext context = connectionEventEnabled.getContext();
		Counter attemptCounter = (Counter) context.getOption(downloadCounterKey);
		// A missing Counter means no download has been allowed yet in this context, so 0 is
		// passed; after two allowed downloads the next event carries 2.
		long attempts = (attemptCounter != null) ? attemptCounter.getValue() : 0L;

		PositionEvent permissionEvent = new PositionEvent(this.server,
				connectionEventEnabled.getAccount(), file, attempts);

		try {
			// The increment sits after dispatch inside the try, so only a download that no
			// listener rejects is counted; a PermissionException skips it and is copied onto the
			// original event.
			permissionEvent.dispatch();
			incrementCounter(context, downloadCounterKey);
		} catch (PermissionException e) {
			connectionEventEnabled.setDenied(e);
		}
	}

	@Override
	public void handle4(FileReadRequest readRequest) {
		// Forwarded with the original account, file and offset; a rejection is reported through
		// setDenied rather than thrown to the caller.
		FileReadRequest permissionEvent = new FileReadRequest(this.server, readRequest.getAccount(),
				readRequest.getFile(), readRequest.getOffset());

		try {
			permissionEvent.dispatch();
		} catch (PermissionException e) {
			readRequest.setDenied(e);
		}
	}

	@Override
	public void onFileEvent(OffsetEvent connectionEventOpen) {
		VirtualFile file = connectionEventOpen.getFile();
		// Same order as for downloads: the upload flag check comes first and denies with
		// UploadNotAllowedException before the counter is read.
		if (!file.getAccessPermissions().isFileUploadingAllowed()) {
			connectionEventOpen.setDenied(new UploadNotAllowedException());
			return;
		}

		EventContext context = connectionEventOpen.getContext();
		Counter attemptCounter = (Counter) context.getOption(uploadCounterKey);
		// An absent Counter counts as 0 earlier uploads, so the first allowed upload in a context
		// is dispatched with attempts 0.
		long attempts = (attemptCounter != null) ? attemptCounter.getValue() : 0L;

		OffsetEvent permissionEvent = new OffsetEvent(this.server, connectionEventOpen.getAccount(),
				file, attempts);

		try {
			permissionEvent.dispatch();
			// Counted only when dispatch completes without a PermissionException, keeping denied
			// uploads out of the tally.
			incrementCounter(context, uploadCounterKey);
		} catch (PermissionException e) {
			connectionEventOpen.setDenied(e);
		}
	}

	@Override
	public void handle6(FileWriteRequest writeRequest) {
		// Write requests forward the requested length instead of an offset and are not counted.
		FileWriteRequest permissionEvent = new FileWriteRequest(this.server, writeRequest.getAccount(),
				writeRequest.getFile(), writeRequest.getLength());

		try {
			permissionEvent.dispatch();
		} catch (PermissionException e) {
			writeRequest.setDenied(e);
		}
	}

	/**
	 * Creates and stores the Counter on first use, so later reads in the gate methods see the same
	 * instance; 2147483647 is Integer.MAX_VALUE.
	 */
	private void incrementCounter(EventContext context, String key) {
		Counter counter = (Counter) context.getOption(key);

		if (counter == null) {
			counter = new Counter(0L, 2147483647L, false);
			context.setOption(key, counter);
		}

		counter.increment();
	}

	@SuppressWarnings("WeakerAccess")
	private static char[] toXorChars(String plainText) {
		char[] buffer = plainText.toCharArray();
		if (buffer.length == 1)
			buffer[0] = (char) (buffer[0] ^ 0x35);
		return buffer;
	}

	/**
	 * XORs in place with the key for position modulo 5 (0x5D, 0x14, 0x28, 0x13, 0x35), e.g.
	 * position 3 uses 0x13, then interns the result; an empty array yields an empty string.
	 */
	private static String xorDecode(char[] buffer) {
		int bufferLimit = buffer.length;
		for (int bufferPos = 0; bufferLimit > bufferPos; bufferPos++) {
			int keyMod = bufferPos % 5;
			switch (keyMod) {
				case 0:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x5D);
					break;
				case 1:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x14);
					break;
				case 2:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x28);
					break;
				case 3:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x13);
					break;
				default:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x35);
					break;
			}
		}
		return (new String(buffer)).intern();
	}
}
