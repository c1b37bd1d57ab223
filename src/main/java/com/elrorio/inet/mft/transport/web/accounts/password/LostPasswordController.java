/*
 * Runs a lost-password form for one domain and login. validate checks the input in order: domain
 * name, domain, login, account, whether the account may change its password, and its email
 * address. onSubmit looks the domain and account up again, builds a LostPasswordRequest from them,
 * the current request's scheme, host and port, and an expiry date, and fires it. On success the
 * parent's success view gets the account's email address added; any exception is logged and the
 * form is shown again with an error key. The expiry period in days is read once in init.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {

	private static final String PARAM_DOMAIN;
	private static final String PARAM_USERNAME;
	private static final String INIT_PARAM_EXPIRES;
	private static final int DEFAUL_EXPIRES_DAYS = 10;
	private static final String[] strings;

	/**
	 * Days a challenge stays valid, set in init and read by getExpirationDate on every submit.
	 */
	private int expiresDays;

	public LostPasswordController() {
		setFormView(new JstlView(strings[6]));
		setSuccessView(new JstlView(strings[5]));
		setCancelView(new RedirectView(""));
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			// A missing parameter becomes the text "null", which makes parseInt throw just like
			// any other non-numeric value, so both fall back to 10 days; a numeric value such as
			// "3" is taken as it is, even zero or a negative number.
			expiresDays = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
		}
		catch (NumberFormatException e) {
			expiresDays = DEFAUL_EXPIRES_DAYS;
		}
	}

	@Override
	protected View onSubmit(RequestContext context, ResponseContext response) {
		HttpServletRequest request = context.getRequest();
		ResponseResult result = response.getResult();

		String domainName = context.getParameter(PARAM_DOMAIN);
		Domain domain = getDomain(domainName);
		Account account = getAccount(domain, context.getParameter(PARAM_USERNAME));
		// The expiry is counted from the moment of this submit, not from when the form was shown.
		Date expirationDate = getExpirationDate();

		try {
			new LostPasswordRequest(
					domain,
					account,
					request.getScheme(),
					request.getServerName(),
					request.getServerPort(),
					expirationDate
			).fire();

			// The address is the one the reset link is sent to, so the success page can show where
			// the link went.
			return super.onSubmit(context, response).addObject(strings[9], account.getEmailAddress());
		}
		catch (Exception e) {
			logger.log(Level.WARNING, strings[8], e);
			result.setErrorKey(strings[7]);
			// Any failure, including one thrown by fire() because a handler reported an error,
			// leads back to the form instead of the success view.
			return showForm(context, response);
		}
	}

	/**
	 * Adds expiresDays calendar days to the current time in the default time zone; with the
	 * default 10, a submit on the 1st at 14:00 gives the 11th at 14:00, and a negative setting
	 * gives a past date.
	 */
	private Date getExpirationDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, expiresDays);
		return calendar.getTime();
	}

	/**
	 * Stops at the first failed check, so the result holds at most one error key from here.
	 */
	@Override
	protected void validate(RequestContext context, ResponseResult result) {
		String domainName = context.getParameter(PARAM_DOMAIN);
		if (!StringTools.isValidString(domainName)) {
			result.setErrorKey(strings[0]);
			return;
		}

		Domain domain = getDomain(domainName);
		if (domain == null) {
			result.setErrorKey(strings[3]);
			return;
		}

		String login = context.getParameter(PARAM_USERNAME);
		if (!StringTools.isValidString(login)) {
			// A missing login and an unknown login get the same key, so the response does not tell
			// them apart.
			result.setErrorKey(strings[2]);
			return;
		}

		Account account = getAccount(domain, login);
		if (account == null) {
			result.setErrorKey(strings[2]);
			return;
		}

		if (!account.getPasswordChangingAllowed()) {
			// This is the only check that passes the login to the error key as an argument.
			result.setErrorKey(strings[4], login);
			return;
		}

		// The address must be non-empty and well formed, since the reset link is mailed to it.
		if (!StringTools.isValidString(account.getEmailAddress()) || !new EmailAddress(account.getEmailAddress()).isValid()) {
			result.setErrorKey(strings[1]);
		}
	}

	private Account getAccount(Domain domain, String login) {
		// Returns whatever account the dispatched lookup event holds for this domain and login;
		// validate treats null as unknown.
		return new AccountLookupEvent(domain, login).dispatch().getAccount();
	}

	private Domain getDomain(String name) {
		// Resolves the name against the servlet's application context; validate treats a null
		// result as an unknown domain.
		return new DomainFinder(getApplicationContext(), name).fire().getResult();
	}

	static {
		// Fills the parameter names and the message and view constants once when the class loads;
		// the indexes of strings are the ones used above.
		String[] values = new String[10];
		PARAM_DOMAIN = decode(xorChars(""));
		PARAM_USERNAME = decode(xorChars(""));
		INIT_PARAM_EXPIRES = decode(xorChars(""));
		values[0] = decode(xorChars(""));
		values[1] = decode(xorChars(""));
		values[2] = decode(xorChars(""));
		values[3] = decode(xorChars(""));
		values[4] = decode(xorChars(""));
		values[5] = decode(xorChars(""));
		values[6] = decode(xorChars(""));
		values[7] = decode(xorChars(""));
		values[8] = decode(xorChars(""));
		values[9] = decode(xorChars(""));
		strings = values;
	}

	/**
	 * Only a one-character input gets this extra XOR before decode; longer inputs pass through
	 * unchanged.
	 */
	private static char[] xorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			//noinspection MagicCharacter
			chars[0] = (char) (chars[0] ^ 74);
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] source) {
		for (int i = 0, length = source.length; i < length; i++) {
			int xor;
			switch (i % 5) {
				case 0: {
					xor = 126;
					break;
				}
				case 1:
					xor = 89;
					break;
				case 2:
					xor = 29;
					break;
				case 3:
					xor = 67;
					break;
				default:
					xor = 74;
			}
			source[i] = (char) (source[i] ^ xor);
		}
		// intern returns the pooled instance, so equal constants share one String object.
		return new String(source).intern();
	}

}
