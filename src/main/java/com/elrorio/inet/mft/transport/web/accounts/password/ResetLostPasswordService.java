/*
 * Serves lost-password challenges against a ChallengeRepository loaded from a data file. It binds
 * itself on the event context for service messages, challenge lookups and reset requests. For each
 * domain in a service message it also binds itself to LostPasswordRequest and binds a
 * PasswordChangeHandler to ResultEvent. A lost-password request creates a random challenge, stores
 * it, mails a link that carries its id, and persists the repository. A reset request dispatches a
 * ResultEvent with the new password, then marks the challenge used. Both of these handlers work on
 * the repository inside synchronized blocks.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.managedtransfer.ServiceErrorEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.inet.mft.management.server.AbstractManagerHandler;
import com.elrorio.inet.mft.management.server.ServiceEventHandler4;
import com.elrorio.inet.mft.management.server.ServiceMessageEvent;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.MD5MessageDigest;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends AbstractManagerHandler implements ServiceEventHandler4, LostPasswordRequest.Handler, ResetPasswordRequest.Handler, GetChallengeRequest.Handler {

	private static final String RESET_PASSWORD_PATTERN;
	private static final String DEFAULT_SUBJECT;
	private static final String DEFAULT_BODY;
	private static final String RESET_PASSWORD_PATH;
	private static final String PARAM_CHALLENGE = "";
	private static final String[] strings;
	/**
	 * One generator shared by all challenges.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final ChallengeRepository repository;

	public ResetLostPasswordService(EventContext context, DataFile dataFile) throws IOException {
		super(context);
		// The repository is set before bindEvents, so no bound handler can run with a null
		// repository.
		this.repository = new ChallengeRepository(dataFile);

		bindEvents();
	}

	public void handle(ServiceMessageEvent e) {
		Domain domain = e.getMessage();
		domain.bind(LostPasswordRequest.class, this);
		domain.bind(ResultEvent.class, new PasswordChangeHandler(domain));
	}

	public void handle(LostPasswordRequest e) {
		Domain domain = e.getDomain();
		Account account = e.getAccount();
		String scheme = e.getScheme();
		String host = e.getHost();
		int port = e.getPort();
		Date expirationDate = e.getExpirationDate();
		// The steps go put, send, store; if sending or storing throws, the challenge is removed
		// again, so the repository keeps no challenge for a request that reported an error.
		synchronized (repository) {
			Challenge challenge = createChallenge(domain, account, expirationDate);
			try {
				repository.put(challenge);
				sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
				repository.store();
				e.setHandled();
			}
			catch (Throwable exc) {
				repository.remove(challenge.getId());
				e.setError(new Exception(exc));
			}
		}
	}

	public void handle(ResetPasswordRequest e) {
		Challenge challenge = e.getChallenge();
		String newPassword = e.getNewPassword();
		// The domain is found again by the name stored in the challenge, since the challenge keeps
		// only names.
		Domain domain = new DomainFinder(context, challenge.getDomain()).fire().getResult();
		synchronized (repository) {
			try {
				ResultEvent re = new ResultEvent(domain, challenge.getLogin(), newPassword);
				// The password change itself happens in this dispatch; if it throws, the challenge
				// is left unchanged and the error goes to the request.
				re.dispatch();
				Calendar calendar = Calendar.getInstance();
				// After a successful reset the challenge expires one hour from now and is flagged
				// used, so a reset at 09:30 gives an expiry of 10:30.
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				challenge.setExpirationDate(calendar.getTime());
				challenge.setUsed(true);
				repository.put(challenge);
				repository.store();
				e.setHandled();
			}
			catch (Exception exc) {
				e.setError(exc);
			}
		}
	}

	public void handle(GetChallengeRequest e) {
		// Looks up the challenge by its value without taking the repository lock.
		e.setChallenge(repository.get(e.getChallengeValue()));
	}

	private void bindEvents() {
		context.bind(ServiceMessageEvent.class, this);
		context.bind(GetChallengeRequest.class, this);
		context.bind(ResetPasswordRequest.class, this);
	}

	private Challenge createChallenge(Domain domain, Account account, Date expirationDate) {
		// a random part keeps the challenge value from being guessed out of the domain, login and time
		String randomPart = new BigInteger(128, RANDOM).toString(16);
		// The id is the hex MD5 of the domain name, login, current milliseconds and the random
		// part, encoded with the charset in strings[3]; the challenge then copies in the domain
		// name, login and expiry.
		String challengeValue = HexFormat.formatData(
				new MD5MessageDigest()
						.digest(StringTools.encode(domain.getName() + account.getLogin() + System.currentTimeMillis(
						) + randomPart, strings[3])), "");
		Challenge challenge = new Challenge(challengeValue);
		challenge.setDomain(domain.getName());
		challenge.setLogin(account.getLogin());
		challenge.setExpirationDate(expirationDate);
		return challenge;
	}

	private void sendLostPasswordEmail(Domain domain, String emailAddress, String scheme, String host, int port, Challenge challenge) throws Throwable {
		// Sets the path and query templates with their defaults, an empty password, and the email
		// address as user name, then puts the reset link into the templates as a variable.
		UriBuilder uriBuilder = new UriBuilder(domain);
		uriBuilder.setPathTemplate(strings[0], DEFAULT_SUBJECT);
		uriBuilder.setQueryTemplate(strings[2], DEFAULT_BODY);
		uriBuilder.setPassword("");
		uriBuilder.setUserName(emailAddress);
		// The link uses the scheme, host and port of the browser request, with strings[1] followed
		// by the challenge id as its query.
		URI url = uriBuilder.toUri(scheme, host, port, RESET_PASSWORD_PATH, strings[1] + challenge.getId());
		uriBuilder.putVariable(RESET_PASSWORD_PATTERN, url);
		// fireOrThrow makes a sending failure reach the catch in handle(LostPasswordRequest).
		new ServiceErrorEvent(uriBuilder).fireOrThrow();
	}

	static {
		// Fills the mail and link constants once when the class loads.
		String[] values = new String[4];
		DEFAULT_BODY = decodeString(toXorChars(""));
		RESET_PASSWORD_PATTERN = decodeString(toXorChars(""));
		RESET_PASSWORD_PATH = decodeString(toXorChars(""));
		DEFAULT_SUBJECT = decodeString(toXorChars(""));
		values[0] = decodeString(toXorChars(""));
		values[1] = decodeString(toXorChars(""));
		values[2] = decodeString(toXorChars(""));
		values[3] = decodeString(toXorChars(""));
		strings = values;
	}

	/**
	 * Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			//noinspection MagicCharacter
			chars[0] = (char) (chars[0] ^ 85);
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decodeString(char[] array) {
		for (int index = 0, length = array.length; index < length; index++) {
			int intern;
			switch (index % 5) {
				case 0:
					intern = 2;
					break;
				case 1:
					intern = 43;
					break;
				case 2:
					intern = 39;
					break;
				case 3:
					intern = 19;
					break;
				default:
					intern = 85;
			}
			array[index] = (char) (array[index] ^ intern);
		}

		// intern returns the pooled instance, so equal constants share one String object.
		return new String(array).intern();
	}

}
