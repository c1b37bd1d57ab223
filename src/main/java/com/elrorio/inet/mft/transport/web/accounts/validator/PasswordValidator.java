package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.StringTools;

/**
 * Checks a new password of the password form: given, and typed the same twice. A fault sets the
 * key of its message in the result.
 */
public class PasswordValidator {
    static final String ERROR_PASSWORD_EMPTY = "error.password.empty";
    static final String ERROR_PASSWORD_MISMATCH = "error.password.mismatch";

    public void validate(ChangePasswordMsg msg, ResponseResult result) {
        String password = msg.getPassword();
        // The empty check comes first, so a blank password reports empty even when the
        // confirmation differs.
        if (!StringTools.isValidString(password)) {
            result.setErrorKey(ERROR_PASSWORD_EMPTY);
        } else if (!password.equals(msg.getPasswordConfirm())) {
            result.setErrorKey(ERROR_PASSWORD_MISMATCH);
        }
    }
}
