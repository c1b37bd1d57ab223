/*
 * Checked exception for reflection failures; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.elrorio.util.reflection;

public class ReflectionException extends Exception {

    public ReflectionException() {
        super();
    }

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
