/*
 * Opens a versioned session with a peer address through a Transport. The constructor sends a
 * handshake whose header holds the address text and the requested version, then reads the peer's
 * version back. nextMessage blocks until a channel is pending or the session is closed, and
 * handleEvent wakes those waiters. close marks the session closed once and sends one more request
 * built from the same header.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProtocolSession {
	public ProtocolSession(InetAddress address, int version, Transport transport) throws IOException, VersionMismatchException {
		Assert.notNull(address);
		Assert.notNull(transport);
		this.address = address;
		this.version = version;
		this.transport = transport;
		// The handshake runs inside the constructor, so a session object exists only after the
		// peer has answered and its version has been accepted.
		Reply reply = transport.exchange(HANDSHAKE_ACTION, true, buildHeader());
		verifyVersion(reply);
	}

	private byte[] buildHeader() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The address text is encoded with the charset named by strings[0] and written as a
		// length-checked block, followed by the version as a 32-bit value.
		BinaryData.writeBlockChecked(address.getHostAddress().getBytes(strings[0]), out);
		UInt32.writeIntValue(version, out);
		return out.toByteArray();
	}

	/**
	 * Reads the first 32-bit value of the reply data as the peer's version. A version of 0 adopts
	 * that value; for example, 0 with a reply of 3 becomes 3. A requested 2 with a reply of 3
	 * throws VersionMismatchException.
	 */
	private void verifyVersion(Reply reply) throws IOException, VersionMismatchException {
		int serverVersion = UInt32.readUInt32AsInt(new ByteArrayInputStream(reply.getData()));
		if (version == 0) {
			version = serverVersion;
		} else if (version != serverVersion) {
			throw new VersionMismatchException(strings[1] + version);
		}
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getVersion() {
		return version;
	}

	public synchronized Channel nextMessage() throws IOException {
		// The loop re-checks after each wake-up, because a wake-up does not mean a channel is
		// available; interrupts are swallowed, so a waiting thread keeps waiting.
		while (pending.isEmpty() && !isClosed()) {
			try {
				wait();
			} catch (InterruptedException ignore) {
			}
		}
		// Closing takes precedence: once closed, this throws even if channels are still pending.
		if (isClosed()) {
			throw new IOException(strings[2]);
		}
		return (Channel) pending.remove(0);
	}

	public synchronized TypedPacket handleEvent(ProtocolEvent event) {
		notifyAll();
		return null;
	}

	public void close() {
		// The flag is set before the final request, so repeated calls return at once; any failure
		// of that request is dropped.
		if (isClosed()) {
			return;
		}
		closed = true;
		try {
			transport.exchange(ADDRESS_ACTION, false, buildHeader());
		} catch (Exception e) {
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public static final String ADDRESS_ACTION = xorDecode(toXorChars(""));
	public static final String CLOSE_ACTION = xorDecode(toXorChars(""));
	public static final String HANDSHAKE_ACTION = xorDecode(toXorChars(""));
	public static final int DEFAULT_VERSION = 0;

	private final InetAddress address;
	private int version = DEFAULT_VERSION;
	private final Transport transport;
	/**
	 * A synchronized list, which nextMessage also reads under this object's monitor.
	 */
	private final List pending = Collections.synchronizedList(new ArrayList());
	private volatile boolean closed = false;

	private static final String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=59;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?15:(i%5)==1?96:(i%5)==2?22:(i%5)==3?43:59;}return new String(chars).intern();}
}
