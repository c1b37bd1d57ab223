package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;

/**
 * Checks a user of the account form that an account administrator fills in: the login, a password
 * for a new user, the expiration date in the form's date format. A fault sets the key of its
 * message in the result.
 */
public class UserValidator {
    static final String ERROR_LOGIN_EMPTY = "error.login.empty";
    static final String ERROR_PASSWORD_EMPTY = "error.password.empty";
    static final String ERROR_EXPIRATION_DATE = "error.expirationDate.invalid";

    private final Account owner;
    private final DateFormat dateFormat;

    public UserValidator(Account owner, DateFormat dateFormat) {
        this.owner = owner;
        this.dateFormat = dateFormat;
    }

    public void validate(AddUserMsg msg, ResponseResult result) {
        // Checks stop at the first fault, so at most one error key is set.
        if (!StringTools.isValidString(msg.getLogin())) {
            result.setErrorKey(ERROR_LOGIN_EMPTY);
            return;
        }
        // An EditUserMsg may leave the password blank; only a new user must give one.
        if (!(msg instanceof EditUserMsg) && !StringTools.isValidString(msg.getPassword())) {
            result.setErrorKey(ERROR_PASSWORD_EMPTY);
            return;
        }
        if (msg.isExpiresOnDate()) {
            try {
                // Parsed only to test the text and the result is discarded; a NullPointerException
                // during parsing also counts as an invalid date.
                msg.getExpirationDate(dateFormat);
            } catch (ParseException | NullPointerException e) {
                result.setErrorKey(ERROR_EXPIRATION_DATE);
            }
        }
    }
}
