/*
 * Event that carries data, a signature over it and the public key to check it with; all three must
 * be non-null. handle runs the handlers through iterateHandlers and then calls assertHandled. It
 * returns this event so calls can be chained. Each handler is reached as a KeyEncodingListener
 * through onSignatureVerify.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event invoked during signature verification.
 */
public class SignatureVerifyEvent extends HandledEvent
{

	public SignatureVerifyEvent(final Session session, final byte[] data, final byte[] signature,
		final PublicKey publicKey)
	{
		super(session);

		Assert.notNull(data);
		this.data = data;

		Assert.notNull(signature);
		this.signature = signature;

		Assert.notNull(publicKey);
		this.publicKey = publicKey;
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	/**
	 * Set that event is handled.
	 */
	@Override
	public void setHandled()
	{
		// Public override that only defers to the superclass.
		super.setHandled();
	}

	public SignatureVerifyEvent handle() throws HandleException
	{
		iterateHandlers();
		// Checked only after every handler call, so any one of them may mark the event before the
		// check.
		assertHandled();

		return this;
	}

	// EventTarget Methods ----------------------------------------------------

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((KeyEncodingListener) eventHandler).onSignatureVerify(this);
	}

	// Attributes -------------------------------------------------------------

	private final byte[] data;
	private final byte[] signature;
	private final PublicKey publicKey;
}
