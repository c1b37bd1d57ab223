/*
 * Carries out a user's password change within a domain. handle subscribes this handler to the
 * ResultEvent of the dispatching source. handlePasswordChange looks up the account by the event's
 * name and checks the current password when a label is supplied. It checks the account's
 * permission to change its password when a detail is supplied, then validates the new password
 * through a CredentialCheckEvent. Last, it stores the password, removes one option entry, persists
 * the account and fires a UserPasswordChangedEvent. Each failure is reported as a typed failure on
 * the event rather than thrown.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.CodedPasswordFailure;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.managedtransfer.CredentialCheckEvent;
import com.elrorio.inet.managedtransfer.ErrorCodeException;
import com.elrorio.inet.managedtransfer.PasswordPolicyException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.WrongPasswordFailure;
import com.elrorio.inet.ResultEventHandler;
import com.elrorio.inet.PasswordChangeDeniedFailure;
import com.elrorio.inet.PasswordChangeFailure;
import com.elrorio.inet.PasswordPolicyFailure;
import com.elrorio.util.Assert;

public class PasswordChangeHandler implements DispatchEventHandler, ResultEventHandler {
    private final Domain context;

    public PasswordChangeHandler(Domain context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void handle(DispatchEvent event) {
        event.getSource().bind(ResultEvent.class, this);
    }

    public void handlePasswordChange(ResultEvent event) {
        String username = event.getName();
        Account account = new AccountLookupEvent(context, username).dispatch()
                .getAccount();
        // An unknown name yields the generic PasswordChangeFailure, not a more specific one.
        if (account == null) {
            event.setError(new PasswordChangeFailure());
            return;
        }

        // The current-password check runs only when a label is present; without one it is skipped.
        if (event.isLabelSet() && !account.password().equals(event.getLabel().toCharArray())) {
            event.setError(new WrongPasswordFailure());
            return;
        }
        // The permission check runs only when a detail (the new password) is present.
        if (event.isDetailSet() && !account.getPasswordChangingAllowed()) {
            event.setError(new PasswordChangeDeniedFailure());
            return;
        }

        char[] newPassword = event.getDetail().toCharArray();
        try {
            // dispatchOrFail throws when the new password is rejected, so setPassword and
            // everything after it are skipped and the account stays unchanged.
            new CredentialCheckEvent(context, account, newPassword).dispatchOrFail();
            // The password is set on the account before AccountUpdateEvent persists it, and
            // UserPasswordChangedEvent fires only after that dispatch returns; setHandled comes
            // last, after all three.
            account.setPassword(newPassword);
            account.getOptions().remove(strings);
            new AccountUpdateEvent(context, account).dispatch();
            new UserPasswordChangedEvent(context, account, event.getDetail()).fire();
            event.setHandled();
        } catch (PasswordPolicyException exception) {
            event.setError(new PasswordPolicyFailure(exception.getMinLength(),
                    exception.getMinDigits(),
                    exception.getMinUpperCase(),
                    exception.getMinLowerCase(),
                    exception.getMinSpecialChars()));
        } catch (ErrorCodeException exception) {
            event.setError(new CodedPasswordFailure(exception.getCode()));
        } catch (Exception exception) {
            event.setError(new PasswordChangeFailure());
        }
    }

    /**
     * Key of the account option removed after each successful change, built once at class load.
     */
    private static final String strings = decrypt(toXorChars(""));

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 65;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{37, 120, 13, 42, 65}[j % 5];

        return new String(chars).intern();
    }
}
