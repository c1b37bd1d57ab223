/*
 * Represents the server's acceptance of an authentication as a packet that carries nothing but its
 * type code, 52.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * The server accepted an authentication.
 */
public class AuthSuccessReply extends TypedPacket {

    public static final int TYPE_CODE = 52;

    public static AuthSuccessReply readFrom(InputStream in) {
        // No bytes are read, because the reply has no fields after its type.
        Assert.notNull(in);
        return new AuthSuccessReply();
    }

    public AuthSuccessReply() {
        super(TYPE_CODE);
    }
}
