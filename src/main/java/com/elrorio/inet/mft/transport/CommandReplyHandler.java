/*
 * Turns command and reply notifications from a session into server-level domain events. When a
 * session is dispatched here, this instance is bound to that session for TargetedEvent and
 * SendResponse. From then on, each TargetedEvent fires a ReplySentEvent and each SendResponse
 * fires a CommandReceivedEvent. Both events carry the server, the session's connection and the
 * Account stored under accountKey.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SendResponse;
import com.elrorio.inet.SendResponseHandler;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.TargetedEventHandler;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class CommandReplyHandler implements MessageHandler3, TargetedEventHandler, SendResponseHandler {

	private final Domain server;

	public CommandReplyHandler(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	@Override
	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		// Both registrations point at this same instance, so the two handle overloads below are
		// reached through these bindings.
		session.bind(TargetedEvent.class, this);
		session.bind(SendResponse.class, this);
	}

	@Override
	public void handle(TargetedEvent eventTargeted) {
		Session session = eventTargeted.getSession();
		// The Account is looked up in the session options when the event fires; the cast throws
		// ClassCastException if another type is stored under that option name.
		new ReplySentEvent(this.server, session.getConnection(),
				(Account) session.getOption(accountKey), eventTargeted.getTarget()).fire();
	}

	@Override
	public void handle(SendResponse respond) {
		Session session = respond.getSession();
		new CommandReceivedEvent(this.server, session.getConnection(),
				(Account) session.getOption(accountKey), respond.getCommand()).fire();
	}

	@SuppressWarnings("WeakerAccess")
	private static final String accountKey = xorDecode(toXorChars(""));

	/**
	 * Copies the text into a new char array; only a one-character input is changed here (XOR 0x03)
	 * before xorDecode runs, e.g. 'A' 0x41 becomes 0x42, then 0x47 after xorDecode's position-0
	 * key.
	 */
	private static char[] toXorChars(String plainText) {
		char[] buffer = plainText.toCharArray();
		if (buffer.length == 1)
			buffer[0] = (char) (buffer[0] ^ 0x03);
		return buffer;
	}

	/**
	 * XORs each char in place with a key picked by position modulo 5 (0x05, 0x27, 0x09, 0x4C,
	 * 0x03), so position 7 uses 0x09; an empty array is returned unchanged, and intern() yields
	 * the pooled instance.
	 */
	private static String xorDecode(char[] buffer) {
		int bufferLimit = buffer.length;
		for (int bufferPos = 0; bufferLimit > bufferPos; bufferPos++) {
			int keyMod = bufferPos % 5;
			switch (keyMod) {
				case 0:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x05);
					break;
				case 1:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x27);
					break;
				case 2:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x09);
					break;
				case 3:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x4C);
					break;
				default:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x03);
					break;
			}
		}
		return (new String(buffer)).intern();
	}
}
