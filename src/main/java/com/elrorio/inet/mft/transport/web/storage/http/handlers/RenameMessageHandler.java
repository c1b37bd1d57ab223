/*
 * Renames a virtual file in response to a rename message and then renders a list view, with the
 * outcome recorded as keys in the message's ResponseResult. The DispatchEvent handler registers
 * the message class under a decoded session option and binds this handler. For each message both
 * paths are resolved through the session's file system. A TargetEvent is then dispatched as the
 * permission check, and only when that returns is the rename done and a TargetEvent2 dispatched.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.TargetEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.util.event.PermissionException;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

	/**
	 * These four are keys handed to setErrorKey or setSuccessKey, not display text.
	 */
	private static final String ERROR_IO = decodeString(toCharArrayXor(""));
	private static final String SUCCESS_MSG = decodeString(toCharArrayXor(""));
	private static final String ERROR_ACCESS_DENIED = decodeString(toCharArrayXor(""));
	private static final String ERROR_EMPTY_FILENAME = decodeString(toCharArrayXor(""));

	/**
	 * Index 0 is the session option key used at registration; index 1 names the list view rendered
	 * after every rename attempt.
	 */
	private static final String[] keys = new String[] { decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.setOption(keys[0], RenameMsg.class);
		session.bind(RenameMsg.class, this);
	}

	public void handle(RenameMsg message) {
		Session session = message.getSession();
		String source = message.getSource();
		String destination = message.getDestination();
		ResponseResult responseResult = message.getResult();

		// A missing source or destination sets the empty-filename error key.
		if ( source == null || destination == null ) {
			responseResult.setErrorKey(ERROR_EMPTY_FILENAME);
			if ( breakFlag ) {
				rename(session, source, destination, responseResult);
			}
		} else {
			rename(session, source, destination, responseResult);
		}

		// The list view is rendered whether the rename succeeded or failed, so the outcome reaches
		// the client only through responseResult.
		createListView(keys[1], message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	private void rename(Session session, String srcPath, String destPath, ResponseResult responseResult) {
		try {
			FileSystem vfs = getVFS(session);
			VirtualFile src = vfs.getFile(srcPath);
			VirtualFile dest = vfs.getFile(destPath);

			// Throws PermissionException.
			checkOperationPermission(session, src, dest);

			// Reached only when the permission check returned normally, so no rename happens while
			// the TargetEvent dispatch is vetoing it.
			src.rename(dest);
			responseResult.setSuccessKey(SUCCESS_MSG, new String[] { srcPath, destPath });
			// Any exception from this dispatch falls into the generic catch below, which
			// overwrites the success key with ERROR_IO.
			new TargetEvent2(session, getAccount(session), src, dest, true).dispatch();
		} catch ( PermissionException pex ) {
			responseResult.setErrorKey(ERROR_ACCESS_DENIED);
		} catch ( Exception e ) {
			// Every failure other than a permission veto, from file lookup through event dispatch,
			// maps to the I/O error key.
			responseResult.setErrorKey(ERROR_IO);
		}
	}

	/**
	 * Protected so subclasses can replace the check; the only way it reports a refusal is by
	 * letting PermissionException escape from the dispatched TargetEvent.
	 */
	protected void checkOperationPermission(Session s, VirtualFile sourceFile, VirtualFile targetFile) throws PermissionException {
		new TargetEvent(s, getAccount(s), sourceFile, targetFile).dispatch();
	}

	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();
		if ( chars.length == 1 ) {
			// A single-character input is XORed with a fixed constant; longer input passes through
			// unchanged.
			chars[0] = (char) (chars[0] ^ 0xF);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		String key = null;
		char[] result = chars;
		char[] temp = result;
		int index = 0;
		// The array is rewritten in place, each character XORed with a key character picked by
		// index % 5, so the key cycles every five characters.
		for ( int size = result.length; index < size; index++ ) {
			char ch = result[index];
			switch ( index % 5 ) {
			case 0: key = "\175"; break;
			case 1: key = "\17"; break;
			case 2: key = "\55"; break;
			case 3: key = "\37"; break;
			case 4: key = "\17"; break;
			}
			char ch2 = key.charAt(0);
			temp[index] = (char) (ch ^ ch2);
		}
		return new String(result).intern();
	}
}
