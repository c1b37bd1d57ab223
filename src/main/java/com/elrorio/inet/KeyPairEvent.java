package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

/**
 * Event that asks its handlers for a key pair.
 */
public class KeyPairEvent extends HandledEvent
{
    private KeyPair keyPair;


    /**
     * Initializes <code>KeyPairEvent</code> with socket.
     * @param socket socket
     */
    public KeyPairEvent(Session socket)
    {
        super(socket);
    }


    /**
     * Returns the associated keypair.
     *
     * @return keypair
     */
    public KeyPair getKeyPair()
    {
        return keyPair;
    }


    /**
     * Sets the associated keypair.
     *
     * @param pair keypair
     */
    public void setKeyPair(KeyPair pair)
    {
        Assert.notNull(pair);
        keyPair = pair;
        setHandled();
    }


    /**
     * Runs the handlers and requires that one of them handled this event.
     *
     * @return this event
     */
    public KeyPairEvent process() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }


    /* (non-Javadoc)
     * @see HandledEvent#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((KeyPairEventHandler) handler).handle(this);
    }
}
