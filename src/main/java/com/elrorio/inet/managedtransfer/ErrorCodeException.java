/*
 * Coded checked exception carrying only an integer code, read back through getCode.
 */
package com.elrorio.inet.managedtransfer;

public class ErrorCodeException extends CodedException {

    private final int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
