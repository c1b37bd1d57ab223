package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.UnexpectedResponseException;
import com.elrorio.util.Assert;

/**
 * Asks the server for the full (canonical) form of a path. A protocol version's
 * {@link Descriptor} gives the one that reads that version's error answers.
 */
public class ReaderInfo {

    protected String fileName;
    private AttributedRecord[] names;

    public void setFileName(String fileName) {
        Assert.isValidString(fileName);
        this.fileName = fileName;
    }

    /**
     * setFileName must run first; the names are kept for getResult.
     */
    public void execute(ProtocolClient client) throws ClientException {
        Assert.notNull(fileName);
        Message request = new PathMessage(fileName);
        Message response = client.sendRequest(request);
        // A reply that is no name list, or lists no names, becomes the exception, so a stored list
        // always has a first name.
        if (!(response instanceof NameListPacket)
                || ((NameListPacket) response).getNames().length == 0) {
            throw createResponse(request, response);
        }
        names = ((NameListPacket) response).getNames();
    }

    /** The path the server answered with, decoded in the encoding given. */
    public String getResult(String encoding) {
        // Only after execute succeeded; of several names only the first counts.
        Assert.notNull(names);
        return names[0].decodeKey(encoding);
    }

    protected ClientException createResponse(Message tx, Message rx) {
        // The exact class is compared: a subclass of StatusMessage becomes an
        // UnexpectedResponseException.
        if (rx.getClass().equals(StatusMessage.class)) {
            return ErrorMapper.fromResponse((StatusMessage) rx, fileName);
        }
        return new UnexpectedResponseException(tx, rx);
    }
}
