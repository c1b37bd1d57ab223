/*
 * Follows one upload as a TransferListener and streams its progress to the browser as JavaScript
 * function calls. The constructor opens a JavaScriptWriter on the response and marks the
 * UploadProgressToken as copying. Each dataTransferred call dispatches a size-limit event, records
 * the byte count on the token and checks write permission. It writes a progress call only when the
 * whole-number percentage rises. transferCompleted stores the final count and any error; on error
 * it writes an error call and dispatches a ReadyEvent.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.math.BigDecimal;

public class UploadListener implements TransferListener {
	
	private static final String UPLOAD_PROGRESS = decodeString(toCharArrayXor(""));
	private static final String UPLOAD_TIME_PROGRESS = decodeString(toCharArrayXor(""));
	private static final String SPEED_KB_SEC = decodeString(toCharArrayXor(""));
	private static final String ERROR_PERMISSION_DENIED = decodeString(toCharArrayXor(""));
	private static final String ERROR_IO = decodeString(toCharArrayXor(""));
	
	private final Session session;
	private final Account account;
	private final VirtualFile file;
	private final JavaScriptWriter writer;
	private RequestContext requestContext;
	/**
	 * All reported figures come from this token: bytes copied and total, progress ratio, speed and
	 * elapsed or remaining time.
	 */
	private UploadProgressToken token;
	private Throwable error;
	/**
	 * Last percentage written to the client; starting at -1 makes the first callback write a
	 * progress call even at 0%.
	 */
	private int previousPercent;
	/**
	 * Index 0 names the JavaScript progress function and index 1 the error function.
	 */
	private static final String[] messageKeys = new String[] { decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

	public UploadListener(Session s, RequestContext rc, ResponseContext rec, Account a, VirtualFile f, UploadProgressToken t) throws IOException {
		Assert.notNull(s);
		this.session = s;

		Assert.notNull(rc);
		this.requestContext = rc;

		// The writer is built from rec without a null check, so a null rec fails here with
		// NullPointerException rather than an Assert failure.
		this.writer = new JavaScriptWriter(rec.getResponse().getWriter(), true);
		
		Assert.notNull(a);
		this.account = a;
		
		Assert.notNull(f);
		this.file = f;
		
		Assert.notNull(t);
		this.token = t;
		this.token.setCopying();
		this.previousPercent = -1;
	}
	
	/**
	 * Returns bytes copied so far as recorded on the token, not the expected total.
	 */
	public long getTotalBytes() {
		return token.getBytesCopied();
	}

	public Throwable getError() {
		return error;
	}
	
	public void dataTransferred(Transfer src, long delta, long bytesCopied) {
		// Dispatched for every chunk with that chunk's delta, before the token is updated; any
		// exception from it or the permission check propagates out of this callback.
		new SizeLimitEvent(session, account, file, delta, true).dispatch();

		token.setBytesCopied(bytesCopied);
		// Turns a PermissionException into SecurityException, which getErrorMessage later maps to
		// the permission-denied message.
		checkWriteOperationPermission();

		// Scales the token's progress ratio to percent and truncates toward zero: 0.4567 becomes
		// 45.67 and then 45.
		int percents = new BigDecimal(token.getCopyProgress() * 100.0).intValue();
		// Throttles output to one call per whole-percent rise; further chunks within the same
		// percent write nothing.
		if ( percents > previousPercent ) {
			Object[] args = new Object[] { new Integer(percents), getProgressMessage(), getTimeMessage() };
			writer.writeFunction(messageKeys[0], args);
			// Flushing each call pushes it to the client at once instead of leaving it in the
			// response buffer.
			writer.flush(); previousPercent = percents;
		}
	}
	
	public void transferCompleted(Transfer t, long bytesCopied, Throwable error) {
			token.setBytesCopied(bytesCopied);
			this.error = error;
			// Resets the throttle so any later dataTransferred call writes again.
			previousPercent = -1;
			// Only a failed transfer writes output and dispatches the ReadyEvent; a successful
			// completion writes nothing here.
			if ( error != null ) {
				writer.writeFunction(messageKeys[1], getErrorMessage(error));

				writer.flush();
				
				new ReadyEvent(session, account, file).dispatch();
             }
    }
	
	private String getErrorMessage(Throwable t) {
		// SecurityException comes from checkWriteOperationPermission; every other throwable is
		// reported with the generic I/O message.
		return requestContext.getMessage((t instanceof SecurityException ? ERROR_PERMISSION_DENIED : ERROR_IO));
	}
	
	private String getProgressMessage() {
		// The speed is divided by 1024 and formatted through its own message key before it becomes
		// the last argument of the progress message.
		String speedString = requestContext.getMessage(SPEED_KB_SEC, new Double(token.getSpeed() / 1024L));
		// Argument order is path, bytes copied, bytes total, raw progress ratio, then the
		// formatted speed string.
		return requestContext.getMessage(UPLOAD_PROGRESS, new Object[] { file.getPath(), new Long(token.getBytesCopied()), new Long(token.getBytesTotal()), new Double(token.getCopyProgress()), speedString });
	}
	
	private String getTimeMessage() {
		// Elapsed time comes first and remaining time second.
		return requestContext.getMessage(UPLOAD_TIME_PROGRESS, new Object[] { token.getElapsedTimeString(), token.getRemainingTimeString() });
	}

	private void checkWriteOperationPermission() {
		try {
			// The dispatch is given the cumulative byte count, not the chunk delta.
			new FileWriteRequest(session, account, file, token.getBytesCopied()).dispatch();
		} catch ( PermissionException pex ) {
			throw new SecurityException(pex.getMessage());
		}
	}
	
	private static char[] toCharArrayXor(String str) {
		char[] chars = str.toCharArray();
		if ( chars.length == 1 ) {
			// A single-character input is XORed with a fixed constant; longer input passes through
			// unchanged.
			chars[0] = (char) (chars[0] ^ 0x26);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		String key = null;
		char[] result = chars;
		char[] temp = result;
		int index = 0;
		// Rewrites the array in place, XORing each character with a key character picked by index
		// % 5, so the key repeats every five positions.
		for ( int size = result.length; index < size; index++ ) {
			char ch = result[index];
			switch ( index % 5 ) {
			case 0: key = "\147"; break;
			case 1: key = "\176"; break;
			case 2: key = "\142"; break;
			case 3: key = "\63"; break;
			case 4: key = "\46"; break;
			}
			char ch2 = key.charAt(0);
			temp[index] = (char) (ch ^ ch2);
		}
		return new String(result).intern();
	}

}
