package com.elrorio.inet.http;

/**
 * A failed HTTP request or a response that cannot be read.
 */
public class HttpException extends Exception {

    /**
     * These are static, so one value is shared by every instance and thread.
     */
    public static boolean breakLoops;
    public static boolean flag;
    public static boolean flowFlag;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
