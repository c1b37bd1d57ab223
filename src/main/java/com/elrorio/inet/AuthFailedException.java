package com.elrorio.inet;

/**
 * The server refused an authentication: the methods that can go on.
 */
public class AuthFailedException extends ChainedIOException {

    private final AuthMethodsReply reply;

    public AuthFailedException(AuthMethodsReply reply) {
        // The reply's text becomes the message. A null reply fails here with NullPointerException.
        super(reply.toString());
        this.reply = reply;
    }

    public AuthMethodsReply getReply() {
        return reply;
    }
}
