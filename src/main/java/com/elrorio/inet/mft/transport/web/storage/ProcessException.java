package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * A web request that a service refuses: the title goes to the log, the message key to the
 * result that the login view shows.
 */
class ProcessException extends Exception {
    private final String messageKey;

    ProcessException(String title, String messageKey) {
        super(title);
        this.messageKey = messageKey;
    }

    void setupResult(ResponseResult result) {
        // Only the key goes to the result, without arguments. The title stays in the exception
        // message.
        result.setErrorKey(messageKey);
    }
}
