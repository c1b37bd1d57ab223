/*
 * Event carrying everything a handler needs to issue a lost-password challenge: the domain, the
 * account, the scheme, host and port for building a link, and the expiry date. The constructor
 * asserts every reference argument, but not the port. fire runs the handlers, asserts that one
 * marked the event handled, rethrows any error stored through setError, and otherwise returns the
 * event itself.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

public class LostPasswordRequest extends Event {

	private final Domain domain;
	private final Account account;
	private final String scheme;
	private final String host;
	private final int port;
	private Exception error;
	private Date expirationDate;

	public LostPasswordRequest(Domain domain, Account account, String scheme, String host, int port, Date expirationDate) {
		// The domain is the event source, matching the service that binds its handler on the
		// domain.
		super(domain);

		Assert.notNull(domain);
		this.domain = domain;

		Assert.notNull(account);
		this.account = account;

		Assert.isValidString(scheme);
		this.scheme = scheme;
		Assert.isValidString(host);
		this.host = host;
		this.port = port;

		Assert.notNull(expirationDate);
		this.expirationDate = expirationDate;
	}

	public Domain getDomain() {
		return domain;
	}

	public Account getAccount() {
		return account;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Also marks the event handled, so assertHandled in fire passes and the stored error is
	 * thrown.
	 */
	public void setError(Exception error) {
		Assert.notNull(error);
		this.error = error;
		setHandled();
	}

	public LostPasswordRequest fire() throws Exception {
		iterateHandlers();
		assertHandled();
		if (error != null) {
			throw error;
		}
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

    public interface Handler extends EventHandler {
        void handle(LostPasswordRequest message);
    }
}
