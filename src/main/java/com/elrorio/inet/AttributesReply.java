package com.elrorio.inet;

import com.elrorio.inet.connection.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * The attributes reply of protocol version 4 on: the request id, then the attributes as that version
 * carries them ({@link DirectoryListing}).
 */
public class AttributesReply extends AttributesMessage
{
    public static Message readFrom(InputStream in) throws IOException
    {
        // The request id comes before the attributes in the reply, so it is read first.
        long id = UInt32.readUInt32Safe(in);
        // A result that is not a DirectoryListing fails with ClassCastException.
        Message message = new AttributesReply((DirectoryListing) DirectoryListing.readFrom(in));
        message.setRequestId(id);
        return message;
    }

    public AttributesReply(DirectoryListing attributes)
    {
        super(attributes);
    }
}
