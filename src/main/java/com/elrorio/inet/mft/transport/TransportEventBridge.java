/*
 * Bridges file-system events raised inside a session into server-level transfer events. On
 * dispatch, this one object is bound to twelve vfs event types on the session. Most handlers cast
 * the event context to Session and fire the matching domain event with the server, connection,
 * account, target and enabled flag. These cover directory create, change and delete, file delete
 * and rename, and download and upload start, transfer and abort. Quota change and size limit
 * events are instead rebuilt with the server as their source and dispatched. The private helpers
 * derive an account login, a parent location and a real path.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ActiveEvent;
import com.elrorio.inet.vfs.ActiveEventHandler;
import com.elrorio.inet.vfs.AppendHandler;
import com.elrorio.inet.vfs.EnabledEvent;
import com.elrorio.inet.vfs.EnabledEventHandler;
import com.elrorio.inet.vfs.FileEventListener;
import com.elrorio.inet.vfs.FlagEvent;
import com.elrorio.inet.vfs.FlagEventHandler;
import com.elrorio.inet.vfs.FlaggedEvent;
import com.elrorio.inet.vfs.FlaggedEventHandler;
import com.elrorio.inet.vfs.IndexEvent;
import com.elrorio.inet.vfs.IndexEventHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.OpenEvent;
import com.elrorio.inet.vfs.OpenEventHandler;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.PositionEvent2;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.ReadyEventHandler;
import com.elrorio.inet.vfs.SizeEventHandler;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.SourceEvent;
import com.elrorio.inet.vfs.SourceEventHandler;
import com.elrorio.inet.vfs.TargetEvent2;
import com.elrorio.inet.vfs.TargetEventHandler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class TransportEventBridge
		implements MessageHandler3, FlaggedEventHandler, SourceEventHandler, FlagEventHandler,
		TargetEventHandler, ActiveEventHandler, AppendHandler, IndexEventHandler,
		EnabledEventHandler, OpenEventHandler, SizeEventHandler, FileEventListener,
		ReadyEventHandler {

	private final Domain server;

	public TransportEventBridge(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	@Override
	public void handle(DispatchEvent dispatchEvent) {
		boolean suppress = UserLoginHandler.suppressFlag;
		Session session = dispatchEvent.getSource();
		// Each bound class matches one handler interface implemented above; a type left out here
		// would never reach its method for this session.
		session.bind(FlaggedEvent.class, this);
		session.bind(SourceEvent.class, this);
		session.bind(FlagEvent.class, this);
		session.bind(TargetEvent2.class, this);
		session.bind(ActiveEvent.class, this);
		session.bind(QuotaChangeEvent.class, this);
		session.bind(IndexEvent.class, this);
		session.bind(EnabledEvent.class, this);
		session.bind(OpenEvent.class, this);
		session.bind(SizeLimitEvent.class, this);
		session.bind(PositionEvent2.class, this);
		session.bind(ReadyEvent.class, this);
		if (suppress)
			Event.counter++;
	}

	@Override
	public void onDirectoryCreate(FlaggedEvent flaggedEvent) {
		// Assumes the event context is the Session; any other context type throws
		// ClassCastException at this cast.
		Session session = (Session) flaggedEvent.getContext();

		new DirectoryCreateEvent(this.server, session.getConnection(), flaggedEvent.getAccount(),
				flaggedEvent.getTarget(), flaggedEvent.isEnabled()).fire();
	}

	@Override
	public void onDirectoryChange(SourceEvent sourceEvent) {
		Session session = (Session) sourceEvent.getContext();

		// Directory changes also pass the event's source, besides the target, to the domain event.
		new DirectoryChangeEvent(this.server, session.getConnection(), sourceEvent.getAccount(),
				sourceEvent.getTarget(), sourceEvent.isEnabled(), sourceEvent.getSource()).fire();
	}

	@Override
	public void onFileDelete(FlagEvent flagEvent) {
		boolean postIncrementVar = UserLoginHandler.suppressFlag;

		Session session = (Session) flagEvent.getContext();
		// The flag picks the event kind: true fires DirectoryDeleteEvent, false fires
		// FileDeleteEvent.
		if (flagEvent.getFlag()) {
			new DirectoryDeleteEvent(this.server, session.getConnection(), flagEvent.getAccount(),
					flagEvent.getTarget(), flagEvent.isEnabled()).fire();
			if (postIncrementVar)
				new FileDeleteEvent(this.server, session.getConnection(), flagEvent.getAccount(),
						flagEvent.getTarget(), flagEvent.isEnabled()).fire();
		} else
			new FileDeleteEvent(this.server, session.getConnection(), flagEvent.getAccount(),
					flagEvent.getTarget(), flagEvent.isEnabled()).fire();
		if (Event.counter != 0)
			UserLoginHandler.suppressFlag = !postIncrementVar;
	}

	@Override
	public void onFileRename(TargetEvent2 targetEvent2) {
		Session session = (Session) targetEvent2.getContext();

		// The rename event gets the new location as a path string from getTarget2(); a null second
		// target would throw NullPointerException here.
		new FileRenameEvent(this.server, session.getConnection(), targetEvent2.getAccount(),
				targetEvent2.getTarget(), targetEvent2.isEnabled(),
				targetEvent2.getTarget2().getPath()).fire();
	}

	@Override
	public void onFileDownloadStart(ActiveEvent closeEventActive) {
		Session session = (Session) closeEventActive.getContext();

		new FileDownloadStartedEvent(this.server, session.getConnection(),
				closeEventActive.getAccount(), closeEventActive.getTarget(),
				closeEventActive.isEnabled()).fire();
	}

	@Override
	public void handle5(QuotaChangeEvent quotaRenameEvent) {
		// Unlike the other handlers, no Session is read: a new QuotaChangeEvent with the server as
		// source is dispatched instead of fired.
		new QuotaChangeEvent(this.server, quotaRenameEvent.getAccount(), quotaRenameEvent.getTarget(),
				quotaRenameEvent.getLimit(), quotaRenameEvent.isEnabled()).dispatch();
	}

	@Override
	public void onFileDownload(IndexEvent indexEvent) {
		Session session = (Session) indexEvent.getContext();

		// Download events also carry the index reported by the vfs event.
		new FileDownloadEvent(this.server, session.getConnection(), indexEvent.getAccount(),
				indexEvent.getTarget(), indexEvent.isEnabled(), indexEvent.getIndex()).fire();
	}

	@Override
	public void onFileDownloadAbort(EnabledEvent closeEventEnabled) {
		Session session = (Session) closeEventEnabled.getContext();

		new FileDownloadAbortedEvent(this.server, session.getConnection(),
				closeEventEnabled.getAccount(), closeEventEnabled.getTarget(),
				closeEventEnabled.isEnabled()).fire();
	}

	@Override
	public void onFileUploadStart(OpenEvent openEvent) {
		Session session = (Session) openEvent.getContext();

		new FileUploadStartedEvent(this.server, session.getConnection(), openEvent.getAccount(),
				openEvent.getTarget(), openEvent.isEnabled()).fire();
	}

	@Override
	public void recordTransfer(SizeLimitEvent sizeLimitEvent) {
		// Handled like quota changes: rebuilt with the server as source and dispatched, without
		// touching the session.
		new SizeLimitEvent(this.server, sizeLimitEvent.getAccount(), sizeLimitEvent.getTarget(),
				sizeLimitEvent.getLimit(), sizeLimitEvent.isEnabled()).dispatch();
	}

	@Override
	public void onEvent(PositionEvent2 positionEvent2) {
		Session session = (Session) positionEvent2.getContext();

		// Upload events carry the position reported by the vfs event.
		new FileUploadEvent(this.server, session.getConnection(), positionEvent2.getAccount(),
				positionEvent2.getTarget(), positionEvent2.isEnabled(),
				positionEvent2.getPosition()).fire();
	}

	@Override
	public void onFileUploadAbort(ReadyEvent closeEventReady) {
		Session session = (Session) closeEventReady.getContext();

		// Upload aborts mirror download aborts, firing FileUploadAbortedEvent with the same
		// fields.
		new FileUploadAbortedEvent(this.server, session.getConnection(), closeEventReady.getAccount(),
				closeEventReady.getTarget(), closeEventReady.isEnabled()).fire();
	}

	/**
	 * Returns the stored Account's login, or null when the option holds no Account.
	 */
	private String getAccountLogin(Session session) {
		Account account = (Account) session.getOption(accountKey);
		return (account != null) ? account.getLogin() : null;
	}

	private String describeLocation(VirtualFile file) {
		// Builds the parent of the file's internal path followed by the path separator.
		return PathUtils.parentOf(file.getInternalPath()) + PathUtils.separator();
	}

	private String getNodeLabel(VirtualFile file) {
		// Only a LocalVirtualFile has a real path to report; any other VirtualFile yields an empty
		// string.
		return isLabelledNode(file) ? ((LocalVirtualFile) file).getRealPath() : "";
	}

	private boolean isLabelledNode(VirtualFile file) {
		return (file instanceof LocalVirtualFile);
	}

	@SuppressWarnings("WeakerAccess")
	private static final String accountKey = xorDecode(toXorChars(""));

	/**
	 * A single-character input is XORed with 0x56; other lengths are copied unchanged.
	 */
	private static char[] toXorChars(String plainText) {
		char[] buffer = plainText.toCharArray();
		if (buffer.length == 1)
			buffer[0] = (char) (buffer[0] ^ 0x56);
		return buffer;
	}

	/**
	 * Per-position XOR keys repeat every five chars (0x39, 0x75, 0x31, 0x45, 0x56), so position 4
	 * uses 0x56; the decoded string is interned.
	 */
	private static String xorDecode(char[] buffer) {
		int bufferLimit = buffer.length;
		for (int bufferPos = 0; bufferLimit > bufferPos; bufferPos++) {
			int keyMod = bufferPos % 5;
			switch (keyMod) {
				case 0:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x39);
					break;
				case 1:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x75);
					break;
				case 2:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x31);
					break;
				case 3:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x45);
					break;
				default:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x56);
					break;
			}
		}
		return (new String(buffer)).intern();
	}
}
