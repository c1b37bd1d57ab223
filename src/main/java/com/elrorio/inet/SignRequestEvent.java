/*
 * Event asking a handler to sign a challenge with a private key. The constructor requires a
 * non-null key and token. A handler reached through accept supplies the result with setSignature,
 * and dispatch then asserts that the event was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

public class SignRequestEvent extends HandledEvent {

	public SignRequestEvent(Session session, PrivateKey key, byte[] token) {
		super(session);
		Assert.notNull(key);
		this.key = key;
		Assert.notNull(token);
		this.token = token;
	}

	public PrivateKey getKey() {
		return key;
	}

	public byte[] getChallenge() {
		// Returns the stored array itself, not a copy.
		return token;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		Assert.notNull(signature);
		this.signature = signature;
		// Setting a signature is what marks the event handled for dispatch.
		setHandled();
	}

	public SignRequestEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((EncodingEventListener) handler).onSignRequest(this);
	}

	private final PrivateKey key;
	private final byte[] token;
	private byte[] signature;
}
