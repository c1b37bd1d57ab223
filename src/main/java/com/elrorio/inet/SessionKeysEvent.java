package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Result of a key exchange: the shared secret, the exchange hash and the hash function of the
 * exchange, from which the session derives its keys. Its handlers are the session's
 * {@link HandledEventHandler}s.
 */
public class SessionKeysEvent extends HandledEvent
{
    private final byte[] firstBytes;
    private final byte[] secondBytes;
    private final HashFunction digest;

    /**
     * @param session     the session whose keys were exchanged
     * @param firstBytes  the shared secret
     * @param secondBytes the exchange hash
     * @param digest      the hash function of the exchange
     */
    public SessionKeysEvent(Session session, byte[] firstBytes, byte[] secondBytes, HashFunction digest)
    {
        super(session);
        Assert.notNull(firstBytes);
        Assert.notNull(secondBytes);
        Assert.notNull(digest);
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
        this.digest = digest;
    }

    public byte[] getFirstBytes()
    {
        // Returns the stored array, not a copy, so a handler that changes it changes it for later
        // handlers too.
        return firstBytes;
    }

    public byte[] getSecondBytes()
    {
        return secondBytes;
    }

    public HashFunction getDigest()
    {
        return digest;
    }

    /**
     * Calls the session's handlers of this event.
     */
    public void dispatch()
    {
        // Unlike SessionRequest, this does not check that any handler took the event, so it
        // returns normally even if none did.
        iterateHandlers();
    }

    /**
     * Every handler bound for this event must be a HandledEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((HandledEventHandler) handler).onHandledEvent(this);
    }
}
