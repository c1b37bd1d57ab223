/*
 * Handles the change-password form. A POST with the change button validates the request and, on
 * success, changes the target account's password by dispatching a ResultEvent. The target is the
 * session's own account unless the form names another login that the session account may
 * administer. Error and success keys go into the response result, which the form or the next page
 * displays.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.CallbackException;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.PasswordUpdateException;
import com.elrorio.inet.PasswordValidationException;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {

    private static final String PARAM_CHANGE;
    private static final String PARAM_CANCEL;
    private static final String[] strings;

    static {
        String[] ss = new String[8];
        PARAM_CHANGE = decode(toChars(""));
        PARAM_CANCEL = decode(toChars(""));
        ss[0] = decode(toChars(""));
        ss[1] = decode(toChars(""));
        ss[2] = decode(toChars(""));
        ss[3] = decode(toChars(""));
        ss[4] = decode(toChars(""));
        ss[5] = decode(toChars(""));
        ss[6] = decode(toChars(""));
        ss[7] = decode(toChars(""));
        strings = ss;
    }

    private static final String REDIRECT_HOME = strings[0];
    private static final String REDIRECT_SELF = strings[1];

    /**
     * Registers ChangePasswordMsg under its option key and binds this handler, so the session
     * dispatches later messages to handle(ChangePasswordMsg).
     */
    public void handle(DispatchEvent changePasswordMsg) {
        Session session = changePasswordMsg.getSource();
        session.setOption(strings[7], ChangePasswordMsg.class);
        session.bind(ChangePasswordMsg.class, this);
    }

    /**
     * Cancel redirects back to the self page. A successful change goes, carrying the result, to
     * the self page when the target is the session's own account and to the home page otherwise.
     * Every other case, including a GET or failed validation, renders the form again.
     */
    public void handle(ChangePasswordMsg changePasswordMsg) {
        boolean guard = ResetPasswordRequest.counting;
        ResponseResult result = changePasswordMsg.getResult();
        if (isChange(changePasswordMsg)) {
            validate(changePasswordMsg, result);
            if (result.isSuccess()) {
                changePassword(getAccount(changePasswordMsg), changePasswordMsg, result);
            }
        }
        View view;
        if (isCancel(changePasswordMsg)) {
            view = new RedirectView(REDIRECT_SELF);
            if (guard) {
                view = createChangePasswordView(changePasswordMsg);
            }
        } else if (isChange(changePasswordMsg) && result.isSuccess()) {
            Account sessionAccount = getAccount(changePasswordMsg.getSession());
            Account requestAccount = getAccount(changePasswordMsg);
            view = new InternalResourceView(sessionAccount.equals(requestAccount) ? REDIRECT_SELF : REDIRECT_HOME);
            view.addObject(changePasswordMsg.getResult());
            if (guard) {
                view = createChangePasswordView(changePasswordMsg);
            }
        } else {
            view = createChangePasswordView(changePasswordMsg);
        }
        view.render(changePasswordMsg.getRequest(), changePasswordMsg.getResponse());
        changePasswordMsg.setHandled();
        if (Event.flowGuard != 0) {
            ResetPasswordRequest.counting = guard ? false : true;
        }
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(strings[2]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        return view;
    }

    /**
     * For the session's own account, the event carries the current token's username and password
     * together with the new one. The request's authentication token is then replaced by one
     * holding the new password, so the request context matches the changed credentials. For
     * another account, only its login and the new password are sent. Each failure type sets its
     * own error key; a CallbackException shares its key with the missing-account error in
     * validate.
     */
    private void changePassword(Account account, ChangePasswordMsg changePasswordMsg,
                                ResponseResult result) {
        Session session = changePasswordMsg.getSession();
        RequestContext requestContext = changePasswordMsg.getRequestContext();
        String newPassword = changePasswordMsg.getPassword();
        try {
            if (account.equals(getAccount(session))) {
                AuthToken authToken = requestContext.getAuthentication();
                new ResultEvent(session, authToken.getUsername(), authToken.getPassword(), newPassword).dispatch();
                requestContext.setAuthentication(new AuthToken(authToken.getDomain(),
                        authToken.getUsername(), newPassword));
                if (ResetPasswordRequest.counting) {
                    new ResultEvent(session, account.getLogin(), newPassword).dispatch();
                }
            } else {
                new ResultEvent(session, account.getLogin(), newPassword).dispatch();
            }
            result.setSuccessKey(strings[5]);
        } catch (PasswordValidationException pve) {
            result.setErrorKey(strings[6]);
        } catch (PasswordUpdateException pue) {
            result.setErrorKey(strings[3]);
        } catch (CallbackException e) {
            result.setErrorKey(strings[4]);
        }
    }

    /**
     * A null target means the named login is unknown or may not be managed. That is reported
     * before any password rules, so PasswordValidator runs only for a known target.
     */
    private void validate(ChangePasswordMsg changePasswordMsg, ResponseResult result) {
        Account account = getAccount(changePasswordMsg);
        if (account == null) {
            result.setErrorKey(strings[4]);
        } else {
            PasswordValidator validator = new PasswordValidator();
            validator.validate(changePasswordMsg, result);
        }
    }

    /**
     * Returns the session account when no login is given or the login equals the session's own.
     * Any other login needs three things: an administration on the session account, an account
     * with that login in the message's domain, and either the right to manage non-owned accounts
     * or ownership of that account; otherwise the result is null. Example: an administrator who
     * owns bob but lacks manage-non-owned gets bob for login bob and null for an unowned carol.
     */
    protected Account getAccount(ChangePasswordMsg changePasswordMsg) {
        String login = changePasswordMsg.getLogin();
        Account account = getAccount(changePasswordMsg.getSession());
        if (StringTools.isValidString(login) && !account.getLogin().equals(login)) {
            DomainAdministration administration = account.getAdministration();
            if (administration != null) {
                Account namedAccount = findNamedAccount(changePasswordMsg.getDomain(), login);
                if (namedAccount != null && (administration.isManageNonOwned() || account.isOwnerOf(namedAccount))) {
                    return namedAccount;
                }
            }
            return null;
        }
        return account;
    }

    /**
     * Dispatches a datastore lookup for the login in the domain and returns the account the event
     * carries back.
     */
    private Account findNamedAccount(Domain domain, String login) {
        return new AccountLookupEvent(domain, login).dispatch().getAccount();
    }

    /**
     * The change button is recognised only on POST requests, like cancel below.
     */
    private boolean isChange(AccountMsg accountMsg) {
        RequestContext requestContext = accountMsg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg accountMsg) {
        RequestContext requestContext = accountMsg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CANCEL) != null;
    }

    /**
     * Applies an extra XOR only to one-character input before decode; decode then rewrites the
     * same array.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
