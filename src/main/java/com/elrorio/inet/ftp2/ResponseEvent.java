/*
 * Passes one server reply text to a visitor; accept ignores a null visitor and holds no other
 * state.
 */
package com.elrorio.inet.ftp2;

/**
 * The server replied.
 */
public class ResponseEvent extends FtpEvent {

    private final String response;

    public ResponseEvent(Object origin, String response) {
        super(origin);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
