package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Asks for the encoding of a public key as the transport sends it: the
 * handler for the key's algorithm sets the encoded data.
 */
public class PublicKeyResponse extends HandledEvent {

    private final PublicKey publicKey;
    /**
     * Null until a handler calls setData; getData returns null before that.
     */
    private byte[] data;

    /**
     * Creates the request.
     * @param session the session
     * @param publicKey the key to encode
     */
    public PublicKeyResponse(Session session, PublicKey publicKey) {
        super(session);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /**
     * Returns the key to encode.
     * @return the key
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the encoded key.
     * @return the encoding
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the encoded key and marks the request handled.
     * @param data the encoding
     */
    public void setData(byte[] data) {
        Assert.notNull(data);
        this.data = data;
        // Setting the data is what marks the request handled, and dispatch checks exactly that.
        setHandled();
    }

    /**
     * Hands the request to the handlers.
     * @return this request
     * @throws HandleException if no handler encoded the key
     */
    public PublicKeyResponse dispatch() throws HandleException {
        // Every handler is offered the request; assertHandled then throws HandleException if none
        // set the data.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * A handler that does not implement SignatureEventListener fails here with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SignatureEventListener) handler).onPublicKeyRequest(this);
    }
}
