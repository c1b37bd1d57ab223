/*
 * Carries an identifier and a public key through the session's handlers so that one of them can
 * assign the account, group and file system to use. process runs the handlers and then checks the
 * handled state. In this class only assign marks the request handled. process returns the request
 * so the caller can read the assigned values.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class PublicKeyRequest extends HandledEvent {
	private final String identifier;

	private final PublicKey publicKey;

	private Account account;

	private Group group;

	private FileSystem entry;

	public PublicKeyRequest(Session session, String identifier,
			PublicKey publicKey) {
		super (session);
		Assert.notNull (identifier);
		this.identifier = identifier;
		Assert.notNull (publicKey);
		this.publicKey = publicKey;
	}

	public String getIdentifier() { return identifier; }

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public Account getAccount() { return account; }

	public Group getGroup() { return group; }

	public FileSystem getEntry() {
		return entry;
	}
	/**
	 * Account and entry must be non-null, while group may be null.
	 */
	public void assign(Account account, Group group, FileSystem entry) {
		Assert.notNull (account);
		this.account = account;
		this.group = group;
		Assert.notNull (entry);
		this.entry = entry;
		setHandled ();
	}

	public PublicKeyRequest process() throws HandleException {
		iterateHandlers ();
		assertHandled ();
		return this;
	}

	@Override
	protected void accept (EventHandler handler) {
		((HandshakeHandler2) handler).handle (this);
	}
}
