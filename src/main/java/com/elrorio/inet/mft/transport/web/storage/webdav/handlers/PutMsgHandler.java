/*
 * Writes the body of a WebDAV PUT request into a virtual file. handle(PutMsg) resolves the request
 * path and its parent, answers 409 when the parent is not a directory or the target is one, and
 * runs a security check. It then streams the request body into the file, starting at an offset
 * taken from a range header only when the file already exists. On success it answers 204 for an
 * existing file or 201 for a new one and sends the file's resulting length in a header. Every
 * outcome ends with the message marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg.Handler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

	private static final String CONTENT_RANGE_PREFIX = xorDecode(toXorChars(""));
	/**
	 * All names are built at class load. Index 0 is the response header that carries the file
	 * length, index 1 doubles as the session option key, and index 2 is the request header parsed
	 * for the offset.
	 */
	private static final String[] headerNames = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};


	public void handle(DispatchEvent de) {
		Session session = de.getSource();
		session.setOption(headerNames[1] , PutMsg.class);
		session.bind(PutMsg.class, this);
	}


	public void handle(PutMsg msg) {
		HttpServletRequest request = msg.getRequest();
		HttpServletResponse response = msg.getResponse();
		try {
			String path = getRelativePath(request);
			String parentPath = getParentPath(path);
			Session session = msg.getSession();
			VirtualFile file = resolvePath(path, session);
			VirtualFile parent = resolvePath(parentPath, session);
			if ((parentPath == null) || !parent.isDirectory() || file.isDirectory()) {
				sendError(response, HttpServletResponse.SC_CONFLICT);
				return;
			}

			// The check runs before anything is written, so a HandleException here leaves the file
			// unchanged and ends in 403.
			checkSecurity(file, msg.getRequest());

			// A new file is always written from 0; any range header on its request is ignored.
			long offset = 0L;

			boolean exists = file.exists();
			if (exists) {
				offset = getOffsetValue(request);
			}

			InputStream is = request.getInputStream();

			setFileContent(file, is, session, offset);
			// exists was read before the write, so it describes the file as it was before this
			// PUT.
			response.setStatus(exists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
			// The length is read after setFileContent, so it includes the bytes just written.
			response.setHeader(headerNames[0], String.valueOf(file.getLength()));
		} catch (HandleException e) {
			// Only HandleException maps to 403. Any other Throwable, including a
			// NumberFormatException from a malformed offset, falls through to 500.
			sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (Throwable t) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Runs on every exit, including the early return after the 409.
			msg.setHandled();
		}
	}

	/**
	 * Returns 0 when the header is missing, fails StringTools.isValidString, lacks the prefix, has
	 * nothing after the prefix, or when indexOf finds no match. Otherwise it parses as a long the
	 * text between the prefix and the index found. Text that is not a number throws
	 * NumberFormatException to handle(PutMsg).
	 */
	private long getOffsetValue(HttpServletRequest request) {
		String contentRange = request.getHeader(headerNames[2]);
		if (StringTools.isValidString(contentRange) && contentRange.startsWith(CONTENT_RANGE_PREFIX)) {
			String offsetValue = contentRange.substring(CONTENT_RANGE_PREFIX.length());
			if (!StringTools.isValidString(offsetValue)) return 0L;
			int idx = offsetValue.indexOf("");
			if (idx == -1) return 0L;
			return Long.parseLong(offsetValue.substring(0, idx));
		}
		return 0L;
	}


	private static char[] toXorChars(String in) {
		char[] chars = in.toCharArray();
		// A single-char input gets this extra XOR with 85 before xorDecode applies its position-0
		// key of 125.
		if (chars.length == 1) { chars[0] ^= 85;}
		return chars;
	}

	/**
	 * Uses the same in-place, per-position XOR as the other handlers, with keys 125, 14, 86, 117
	 * and 85 for index mod 5, and interns the result.
	 */
	private static String xorDecode(char[] chars) {
		char[] keys = chars;
		for (int i = 0, length = keys.length; length > i; i++) {
			char current = keys[i];
			switch (i % 5) {
				case 0: current ^= 125; break;
				case 1: current ^= 14; break;
				case 2: current ^= 86; break;
				case 3: current ^= 117; break;
				default: current ^= 85; break;
			}
			keys[i] = current;
		}
		return new String(keys).intern();
	}
}
