/*
 * Turns item-based session events into the same domain events used for commands and replies.
 * Binding on dispatch routes ItemEvent3 to onReplySent and ItemEvent2 to onCommandReceived for
 * that session. Each handler wraps the event's VersionInfo item and the session in a
 * WrappedCommandEvent. It then fires a ReplySentEvent or CommandReceivedEvent with the server, the
 * connection and the Account read from the session under accountKey.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ItemEvent2;
import com.elrorio.inet.ItemEvent2Handler;
import com.elrorio.inet.ItemEvent3;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.ItemEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class ExtendedCommandHandler
		implements MessageHandler3, ItemEventHandler, ItemEvent2Handler {

	private final Domain server;

	public ExtendedCommandHandler(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	@Override
	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		// Registers this one instance for both item event types on the dispatched session.
		session.bind(ItemEvent3.class, this);
		session.bind(ItemEvent2.class, this);
	}

	@Override
	public void onReplySent(ItemEvent3 eventCommandEnabled) {
		Session session = eventCommandEnabled.getSession();
		// The item is wrapped so it can travel as a command; WrappedCommandEvent's constructor
		// checks it with Assert.notNull before storing it.
		new ReplySentEvent(this.server, session.getConnection(),
				(Account) session.getOption(accountKey), new WrappedCommandEvent(session,
						eventCommandEnabled.getItem())).fire();
	}

	@Override
	public void onCommandReceived(ItemEvent2 eventCommandDisabled) {
		boolean preIncrementVar = PortRangeSocketService.instrumented;

		Session session = eventCommandDisabled.getSession();
		new CommandReceivedEvent(this.server, session.getConnection(),
				(Account) session.getOption(accountKey), new WrappedCommandEvent(session,
						eventCommandDisabled.getItem())).fire();
		if (Event.counter != 0)
			PortRangeSocketService.instrumented = !preIncrementVar;
	}

	@SuppressWarnings("WeakerAccess")
	private static final String accountKey = xorDecode(toXorChars(""));

	/**
	 * Only a single-character input is altered here, with XOR 0x4C; longer or empty text is passed
	 * through as a plain copy.
	 */
	private static char[] toXorChars(String plainText) {
		char[] buffer = plainText.toCharArray();
		if (buffer.length == 1)
			buffer[0] = (char) (buffer[0] ^ 0x4C);
		return buffer;
	}

	/**
	 * Each char is XORed in place with the key for its position modulo 5 (0x22, 0x0D, 0x11, 0x46,
	 * 0x4C), so position 5 uses 0x22 again; the result is interned.
	 */
	private static String xorDecode(char[] buffer) {
		int bufferLimit = buffer.length;
		for (int bufferPos = 0; bufferLimit > bufferPos; bufferPos++) {
			int keyMod = bufferPos % 5;
			switch (keyMod) {
				case 0:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x22);
					break;
				case 1:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x0D);
					break;
				case 2:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x11);
					break;
				case 3:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x46);
					break;
				default:
					buffer[bufferPos] = (char) (buffer[bufferPos] ^ 0x4C);
					break;
			}
		}
		return (new String(buffer)).intern();
	}
}
