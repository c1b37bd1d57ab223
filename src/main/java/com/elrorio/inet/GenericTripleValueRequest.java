package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * User authentication request of a method that no codec knows: the user, the service, the method
 * and the rest of the request as it came.
 */
public final class GenericTripleValueRequest extends TripleValueRequest
{
    private final byte[] data;

    public GenericTripleValueRequest(Session session, byte[] user, byte[] service, byte[] method, byte[] data)
    {
        super(session, user, service, method);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }
}
